// Stand-in for the Baidu search SDK's MKLine: one ride of a transit plan, from boarding to alighting stop.
package com.baidu.mapapi.search;

public class MKLine {
	private String title;
	private MKPoiInfo getOnStop;
	private MKPoiInfo getOffStop;

	MKLine(String title, MKPoiInfo getOnStop, MKPoiInfo getOffStop) {
		this.title = title;
		this.getOnStop = getOnStop;
		this.getOffStop = getOffStop;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}

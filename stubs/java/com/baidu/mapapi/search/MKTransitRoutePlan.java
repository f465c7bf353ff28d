// Stand-in for the Baidu search SDK's MKTransitRoutePlan: the lines ridden and the whole length.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
	private int distance;
	private ArrayList<MKLine> lines;

	MKTransitRoutePlan(int distance, ArrayList<MKLine> lines) {
		this.distance = distance;
		this.lines = lines;
	}

	/** 全程长度(步行+乘车)，单位米 */
	public int getDistance() {
		return distance;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}

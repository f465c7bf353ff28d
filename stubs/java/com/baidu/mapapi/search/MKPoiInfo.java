// Stand-in for the Baidu search SDK's MKPoiInfo: one place (a row of stubs/places.json).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
	/** 经过该站的线路，非车站为null */
	String line;
}

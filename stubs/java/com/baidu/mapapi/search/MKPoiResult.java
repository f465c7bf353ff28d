// Stand-in for the Baidu search SDK's MKPoiResult: the places found (one page holds them all),
// or, when the asked city has none, the other cities that have some.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private ArrayList<MKPoiInfo> pois;
	private ArrayList<MKCityListInfo> cities;

	MKPoiResult(ArrayList<MKPoiInfo> pois, ArrayList<MKCityListInfo> cities) {
		this.pois = pois;
		this.cities = cities;
	}

	public int getNumPois() {
		return pois.size();
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return cities.get(index);
	}
}

// Stand-in for the Baidu search SDK's MKSearch: POI search, geocoding and routes worked out over
// the places of stubs/places.json; each result reaches the listener later on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers every search from the local place table rather than the Baidu service, then posts the
 * result to the listener on the main thread with error 100 when there is none.
 */
public class MKSearch {
	/** 没有结果时的错误号 */
	private static final int ERROR_NOT_FOUND = 100;
	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * The policy argument is ignored and 0 is returned, whereas in the Baidu SDK it sets the
	 * policy for later driving searches.
	 */
	public int setDrivingPolicy(int policy) {
		// 只有一种驾车走法
		return 0;
	}

	/** 城市内按关键字(名称或地址)检索；本城没有而别的城市有时，结果只列出那些城市 */
	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();
		for (MKPoiInfo p : Places.all()) {
			if (!Places.matches(p, key)) {
				continue;
			}
			if (Places.inCity(p, city)) {
				found.add(p);
			} else {
				countCity(cities, p.city);
			}
		}
		if (!found.isEmpty()) {
			cities.clear();
		}
		// All matches go into one result with no paging, whereas the Baidu SDK hands POI results
		// back a page at a time.
		return postPoi(found.isEmpty() && cities.isEmpty() ? null : new MKPoiResult(found, cities));
	}

	/** 以pt为中心、radius米内按关键字检索，近的在前 */
	public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : Places.all()) {
			if (Places.matches(p, key) && Places.distance(p.pt, pt) <= radius) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(Places.distance(a.pt, pt), Places.distance(b.pt, pt));
			}
		});
		return postPoi(found.isEmpty() ? null : new MKPoiResult(found, new ArrayList<MKCityListInfo>()));
	}

	/** 地址(可带城市名)与地点地址相同，或一方包含另一方时，取该地点的坐标 */
	public int geocode(String strAddr, String city) {
		MKPoiInfo hit = null;
		for (MKPoiInfo p : Places.all()) {
			if (!Places.inCity(p, city)) {
				continue;
			}
			String q = strAddr.startsWith(p.city + "市") ? strAddr.substring(p.city.length() + 1)
					: strAddr.startsWith(p.city) ? strAddr.substring(p.city.length()) : strAddr;
			if (q.equals(p.address)) {
				hit = p;
				break;
			}
			if (hit == null && (q.contains(p.address) || p.address.contains(q))) {
				hit = p;
			}
		}
		MKAddrInfo info = null;
		if (hit != null) {
			info = new MKAddrInfo();
			info.type = MKAddrInfo.MK_GEOCODE;
			info.geoPt = hit.pt;
			info.strAddr = Places.fullAddress(hit);
		}
		return postAddr(info);
	}

	/** 取2公里内最近地点的地址 */
	public int reverseGeocode(GeoPoint pt) {
		MKPoiInfo near = Places.nearest(pt, 2000);
		MKAddrInfo info = null;
		if (near != null) {
			info = new MKAddrInfo();
			info.type = MKAddrInfo.MK_REVERSEGEOCODE;
			info.geoPt = pt;
			info.strAddr = Places.fullAddress(near);
		}
		return postAddr(info);
	}

	/**
	 * Unlike the Baidu SDK, which plans along roads, this gives one plan with one two-step route
	 * whose length is the straight-line distance times 1.4 (1.2 when walking).
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKPlanNode s = resolve(start, startCity);
		MKPlanNode e = resolve(end, endCity);
		final MKDrivingRouteResult result = s == null || e == null ? null
				: new MKDrivingRouteResult(s, new MKRoutePlan(route(s, e, 1.4, "行驶")));
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKPlanNode s = resolve(start, startCity);
		MKPlanNode e = resolve(end, endCity);
		final MKWalkingRouteResult result = s == null || e == null ? null
				: new MKWalkingRouteResult(s, new MKRoutePlan(route(s, e, 1.2, "步行")));
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	/**
	 * 每条线路一个方案：在本线离起点最近的站上车，离终点最近的站下车。上下车同站，或两头步行
	 * 不比直达近的线路不算；方案按全程长度排序
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		// Each plan rides a single line and never offers a transfer, whereas Baidu SDK transit
		// plans can chain several lines.
		MKPlanNode s = resolve(start, city);
		MKPlanNode e = resolve(end, city);
		ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		if (s != null && e != null) {
			Map<String, MKPoiInfo[]> stops = new LinkedHashMap<String, MKPoiInfo[]>();
			for (MKPoiInfo p : Places.all()) {
				if (p.line == null || !Places.inCity(p, city)) {
					continue;
				}
				MKPoiInfo[] onOff = stops.get(p.line);
				if (onOff == null) {
					stops.put(p.line, new MKPoiInfo[] { p, p });
					continue;
				}
				if (Places.distance(p.pt, s.pt) < Places.distance(onOff[0].pt, s.pt)) {
					onOff[0] = p;
				}
				if (Places.distance(p.pt, e.pt) < Places.distance(onOff[1].pt, e.pt)) {
					onOff[1] = p;
				}
			}
			for (Map.Entry<String, MKPoiInfo[]> entry : stops.entrySet()) {
				MKPoiInfo on = entry.getValue()[0];
				MKPoiInfo off = entry.getValue()[1];
				double walk = Places.distance(s.pt, on.pt) + Places.distance(off.pt, e.pt);
				if (on == off || walk >= Places.distance(s.pt, e.pt)) {
					continue;
				}
				ArrayList<MKLine> lines = new ArrayList<MKLine>();
				lines.add(new MKLine(entry.getKey(), on, off));
				plans.add(new MKTransitRoutePlan((int) (walk + Places.distance(on.pt, off.pt)), lines));
			}
			Collections.sort(plans, new Comparator<MKTransitRoutePlan>() {
				@Override
				public int compare(MKTransitRoutePlan a, MKTransitRoutePlan b) {
					return a.getDistance() - b.getDistance();
				}
			});
		}
		final MKTransitRouteResult result = plans.isEmpty() ? null : new MKTransitRouteResult(s, plans);
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	private static void countCity(ArrayList<MKCityListInfo> cities, String city) {
		for (MKCityListInfo c : cities) {
			if (c.city.equals(city)) {
				c.num++;
				return;
			}
		}
		MKCityListInfo c = new MKCityListInfo();
		c.city = city;
		c.num = 1;
		cities.add(c);
	}

	/** 有坐标的节点原样使用；只有名称的节点取城市内第一个名称含该名称的地点 */
	private static MKPlanNode resolve(MKPlanNode node, String city) {
		if (node == null || node.pt != null) {
			return node;
		}
		if (node.name != null) {
			for (MKPoiInfo p : Places.all()) {
				if (Places.inCity(p, city) && p.name.contains(node.name)) {
					MKPlanNode n = new MKPlanNode();
					n.name = node.name;
					n.pt = p.pt;
					return n;
				}
			}
		}
		return null;
	}

	/** 起点一步(出发、方向和距离)，终点一步(到达)；长度为直线距离乘以factor */
	private static MKRoute route(MKPlanNode s, MKPlanNode e, double factor, String verb) {
		int distance = (int) (Places.distance(s.pt, e.pt) * factor);
		ArrayList<MKStep> steps = new ArrayList<MKStep>();
		steps.add(new MKStep(s.pt, "从" + nodeName(s, "起点") + "出发，向" + Places.direction(s.pt, e.pt)
				+ verb + distance + "米"));
		steps.add(new MKStep(e.pt, "到达" + nodeName(e, "终点")));
		return new MKRoute(distance, steps);
	}

	private static String nodeName(MKPlanNode node, String fallback) {
		if (node.name != null) {
			return node.name;
		}
		MKPoiInfo near = Places.nearest(node.pt, 300);
		return near != null ? near.name : fallback;
	}

	private int postPoi(final MKPoiResult result) {
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, 0, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	private int postAddr(final MKAddrInfo info) {
		return post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, info == null ? ERROR_NOT_FOUND : 0);
			}
		});
	}

	/** 未init时不发起检索，返回-1 */
	private int post(Runnable callback) {
		if (listener == null) {
			return -1;
		}
		handler.post(callback);
		return 0;
	}
}

// Part of the Baidu search stand-in (not an SDK class): the places of stubs/places.json and the
// distance sums over them.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Serves MKSearch in place of Baidu's servers: it reads the place table once from a path relative
 * to the working directory and keeps it for the process, and it measures distances as great-circle
 * metres on a sphere of radius 6,371 km.
 */
class Places {
	private static ArrayList<MKPoiInfo> all;

	/** 地点表，首次使用时从工作目录下的 stubs/places.json 读入 */
	static synchronized ArrayList<MKPoiInfo> all() {
		if (all == null) {
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(new File("stubs/places.json").toPath()), "UTF-8"));
				all = new ArrayList<MKPoiInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					MKPoiInfo p = new MKPoiInfo();
					p.name = o.getString("name");
					p.city = o.getString("city");
					p.address = o.getString("address");
					p.pt = new GeoPoint((int) (o.getDouble("lat") * 1E6), (int) (o.getDouble("lng") * 1E6));
					p.line = o.optString("line", null);
					all.add(p);
				}
			} catch (Exception e) {
				throw new RuntimeException("stubs/places.json", e);
			}
		}
		return all;
	}

	/** 城市名可带"市"；null或空串不限城市 */
	static boolean inCity(MKPoiInfo p, String city) {
		if (city == null || city.length() == 0) {
			return true;
		}
		return p.city.equals(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
	}

	static boolean matches(MKPoiInfo p, String key) {
		return p.name.contains(key) || p.address.contains(key);
	}

	static String fullAddress(MKPoiInfo p) {
		return p.city + "市" + p.address;
	}

	/** 最近的地点，不超过maxMeters时返回，否则null */
	static MKPoiInfo nearest(GeoPoint pt, double maxMeters) {
		MKPoiInfo best = null;
		for (MKPoiInfo p : all()) {
			if (distance(p.pt, pt) <= maxMeters && (best == null || distance(p.pt, pt) < distance(best.pt, pt))) {
				best = p;
			}
		}
		return best;
	}

	/** 两点的球面距离(haversine)，单位米 */
	static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** 从a看b的大致方向，如"东北" */
	static String direction(GeoPoint a, GeoPoint b) {
		double dx = (b.getLongitudeE6() - a.getLongitudeE6()) * Math.cos(Math.toRadians(a.getLatitudeE6() / 1E6));
		double dy = b.getLatitudeE6() - a.getLatitudeE6();
		int sector = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)) / 45);
		return new String[] { "东", "东北", "北", "西北", "西", "西南", "南", "东南" }[(sector + 8) % 8];
	}
}

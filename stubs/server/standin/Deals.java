package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The deal lists: offers near a point (json!searchNearBy) and companies with offers
 * (jsonProductV2!findCompanys).
 */
class Deals {

	static void register(Server s) {
		s.endpoints.put("json!searchNearBy.action", Deals::searchNearBy);
		s.endpoints.put("jsonProductV2!findCompanys.action", Deals::findCompanys);
	}

	/**
	 * The offers of the city's companies whose nearest branch lies within distance metres of
	 * lat/lng (the city centre when they are not numbers), nearest first; typeId filters by goods
	 * type (a group takes its children).
	 */
	static Object searchNearBy(Map<String, String> p, Server s) throws Exception {
		String cityId = p.get("cityId");
		JSONObject city = Data.byId(s.data, "cities", cityId);
		double lat = Data.number(p.get("lat"), city == null ? 0 : city.optDouble("lat"));
		double lng = Data.number(p.get("lng"), city == null ? 0 : city.optDouble("lng"));
		double within = Data.number(p.get("distance"), 2000);
		String typeId = p.get("typeId");
		List<Object[]> hits = new ArrayList<Object[]>();
		for (JSONObject c : Data.list(s.data, "companies")) {
			if (!c.optString("cityId").equals(cityId)
					|| (!Data.all(typeId) && !Data.under(s, "goodsTypes", c.optString("typeId"), typeId))) {
				continue;
			}
			JSONObject near = null;
			double metres = 0;
			for (JSONObject b : Data.list(c, "branches")) {
				double d = Data.distance(lat, lng, b.getDouble("gpsLat"), b.getDouble("gpsLong"));
				if (near == null || d < metres) {
					near = b;
					metres = d;
				}
			}
			if (near == null || metres > within) {
				continue;
			}
			for (JSONObject product : Data.products(s, c.getString("id"))) {
				hits.add(new Object[] { metres, product, c, near });
			}
		}
		hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
		JSONArray out = new JSONArray();
		for (Object[] h : Data.page(hits, p)) {
			out.put(Data.product(s, (JSONObject) h[1]).put("company",
					Data.company(s, (JSONObject) h[2], (JSONObject) h[3], (Double) h[0])));
		}
		return out;
	}

	/**
	 * The city's companies that have offers of the type (7 takes all), filtered by CBD
	 * (cbdSmallId, else cbdBigId: a branch there) and goods type (typeSmallId, else typeBigId);
	 * "0" and "-1" select everything. showImg=false leaves companyImageURL empty.
	 */
	static Object findCompanys(Map<String, String> p, Server s) throws Exception {
		long type = p.containsKey("type") ? Long.parseLong(p.get("type")) : 7;
		String cbd = Data.all(p.get("cbdSmallId")) ? p.get("cbdBigId") : p.get("cbdSmallId");
		String goodsType = Data.all(p.get("typeSmallId")) ? p.get("typeBigId") : p.get("typeSmallId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Data.list(s.data, "companies")) {
			if (!c.optString("cityId").equals(p.get("cityId"))
					|| (!Data.all(goodsType) && !Data.under(s, "goodsTypes", c.optString("typeId"), goodsType))) {
				continue;
			}
			boolean inCbd = Data.all(cbd);
			JSONArray branchs = new JSONArray();
			for (JSONObject b : Data.list(c, "branches")) {
				if (!inCbd && Data.under(s, "cbds", b.optString("cbdId"), cbd)) {
					inCbd = true;
				}
				JSONObject small = Data.byId(s.data, "cbds", b.optString("cbdId"));
				JSONObject big = small.optString("pid").equals("0") ? small : Data.byId(s.data, "cbds", small.optString("pid"));
				branchs.put(new JSONObject().put("branchName", b.optString("branchName")).put("address", b.optString("address"))
						.put("tel", b.optString("tel")).put("route", b.optString("route"))
						.put("gpsLat", String.valueOf(b.getDouble("gpsLat"))).put("gpsLong", String.valueOf(b.getDouble("gpsLong")))
						.put("cbdBig", Data.node(big)).put("cbdSmall", Data.node(small)));
			}
			JSONArray productsAvail = new JSONArray();
			for (JSONObject product : Data.products(s, c.getString("id"))) {
				if (Data.ofType(product, type)) {
					String kind = product.optString("type");
					productsAvail.put(new JSONObject().put("id", Integer.parseInt(product.getString("id")))
							.put("productName", product.optString("productName")).put("typeGood", kind.equals("good"))
							.put("typeCard", kind.equals("card")).put("typeStore", kind.equals("store"))
							.put("typeTuangou", kind.equals("tuangou")).put("typeTese", kind.equals("tese")));
				}
			}
			if (!inCbd || productsAvail.length() == 0) {
				continue;
			}
			rows.add(new JSONObject().put("id", c.getString("id")).put("companyName", c.optString("companyName"))
					.put("companyImageURL", "false".equals(p.get("showImg")) ? "" : s.imageUrl(c.optString("image")))
					.put("count_click", String.valueOf(c.optInt("count_click")))
					.put("count_avgMoney", String.valueOf(c.optInt("count_avgMoney")))
					.put("branchs", branchs).put("productsAvail", productsAvail));
		}
		return new JSONArray(Data.page(rows, p));
	}
}

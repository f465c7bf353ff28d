package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takeout (biz.TakeoutCompanyService): the food types (takeoutJson!allType), the restaurants that
 * deliver to a point (takeoutJson!nearByCompany) and one restaurant with its menu
 * (takeoutJson!menus). Ids go out as {"$oid": id}, type names as "名称-拼音", images as names under
 * images/ that the app puts after the url setting.
 */
class Takeout {

	static void register(Server s) {
		s.endpoints.put("takeoutJson!allType.action", Takeout::allType);
		s.endpoints.put("takeoutJson!nearByCompany.action", Takeout::nearByCompany);
		s.endpoints.put("takeoutJson!menus.action", Takeout::menus);
	}

	/** All food types by orderNum. */
	static Object allType(Map<String, String> p, Server s) throws Exception {
		List<JSONObject> types = Data.list(s.data, "takeoutTypes");
		types.sort(Comparator.comparingInt(t -> t.optInt("orderNum")));
		JSONArray out = new JSONArray();
		for (JSONObject t : types) {
			out.put(new JSONObject().put("_id", oid(t)).put("name", t.getString("name")).put("orderNum", t.optString("orderNum")));
		}
		return out;
	}

	/**
	 * The city's restaurants whose delivery range (km) reaches lat/lng, nearest first, with range
	 * set to that distance in km. types (repeated, plain names) keeps restaurants with one of them;
	 * price (起送价 at most, 0 = any) keeps those whose minimum order (rulesType 1) is not above it.
	 */
	static Object nearByCompany(Map<String, String> p, Server s) throws Exception {
		double lat = Data.number(p.get("lat"), 0);
		double lng = Data.number(p.get("lng"), 0);
		double price = Data.number(p.get("price"), 0);
		List<String> wanted = p.containsKey("types") ? Arrays.asList(p.get("types").split(",")) : null;
		List<Object[]> hits = new ArrayList<Object[]>();
		for (JSONObject c : Data.list(s.data, "takeoutCompanies")) {
			double km = Data.distance(lat, lng, c.getDouble("gpsLat"), c.getDouble("gpsLong")) / 1000;
			if (!c.optString("cityId").equals(p.get("cityId")) || km > c.getDouble("range")
					|| (price > 0 && c.optInt("rulesType") == 1 && c.getDouble("rulesPrice") > price)) {
				continue;
			}
			boolean typeOk = wanted == null;
			for (int i = 0; !typeOk && i < c.getJSONArray("types").length(); i++) {
				typeOk = wanted.contains(plainType(s, c.getJSONArray("types").getString(i)));
			}
			if (typeOk) {
				hits.add(new Object[] { km, c });
			}
		}
		hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
		JSONArray out = new JSONArray();
		for (Object[] h : hits) {
			out.put(company(s, (JSONObject) h[1]).put("range", String.format("%.1f", (Double) h[0])));
		}
		return out;
	}

	/**
	 * One restaurant (companyId) with its phones, sub-types and dishMenu: one object per sub-type
	 * whose first key is the sub-type holding its dishes, then "key" naming it again (the app reads
	 * the dishes under the first key).
	 */
	static Object menus(Map<String, String> p, Server s) throws Exception {
		JSONObject c = null;
		for (JSONObject t : Data.list(s.data, "takeoutCompanies")) {
			if (t.getString("id").equals(p.get("companyId"))) {
				c = t;
			}
		}
		if (c == null) {
			return new JSONObject().put("__error", "没有这家外卖商家");
		}
		JSONArray dishMenu = new JSONArray();
		for (JSONObject menu : Data.list(c, "menus")) {
			JSONArray dishes = new JSONArray();
			for (JSONObject d : Data.list(menu, "dishes")) {
				dishes.put(new JSONObject().put("menuId", d.getString("menuId")).put("name", d.getString("name"))
						.put("price", d.getDouble("price")).put("imageURL", d.optString("image") + ".png"));
			}
			dishMenu.put(new JSONObject().put(menu.getString("subType"), dishes).put("key", menu.getString("subType")));
		}
		return company(s, c).put("range", c.get("range")).put("address", c.optString("address"))
				.put("createTime", c.optString("createTime")).put("intro", c.optString("intro"))
				.put("restId", c.optString("restId")).put("tels", c.getJSONArray("tels"))
				.put("cityId", Integer.parseInt(c.getString("cityId"))).put("dishMenu", dishMenu);
	}

	/** The fields the list and the detail share. */
	private static JSONObject company(Server s, JSONObject c) throws Exception {
		JSONArray types = new JSONArray();
		for (int i = 0; i < c.getJSONArray("types").length(); i++) {
			types.put(Data.byId(s.data, "takeoutTypes", c.getJSONArray("types").getString(i)).getString("name"));
		}
		JSONArray subType = new JSONArray();
		for (JSONObject menu : Data.list(c, "menus")) {
			subType.put(menu.getString("subType"));
		}
		return new JSONObject().put("_id", oid(c)).put("name", c.getString("name"))
				.put("imageURL", c.optString("image") + ".png").put("types", types)
				.put("gpsLat", c.getDouble("gpsLat")).put("gpsLong", c.getDouble("gpsLong"))
				.put("rulesType", c.optInt("rulesType")).put("rulesPrice", c.optDouble("rulesPrice", 0))
				.put("takeoutPrice", String.valueOf(c.optDouble("takeoutPrice", 0))).put("timeType", c.optString("timeType"))
				.put("times", c.getJSONArray("times")).put("subType", subType);
	}

	private static JSONObject oid(JSONObject o) throws Exception {
		return new JSONObject().put("$oid", o.getString("id"));
	}

	/** "快餐-kuaican" of type id → "快餐" */
	private static String plainType(Server s, String typeId) throws Exception {
		return Data.byId(s.data, "takeoutTypes", typeId).getString("name").split("-")[0];
	}
}

package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Look-ups over the server stand-in's data and the JSON shapes that several endpoint groups share.
 */
class Data {

	static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** Adds item to the data's list under key, making the list when there is none yet. */
	static void append(Server s, String key, JSONObject item) throws JSONException {
		if (s.data.optJSONArray(key) == null) {
			s.data.put(key, new JSONArray());
		}
		s.data.getJSONArray(key).put(item);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	static JSONObject byId(JSONObject o, String key, String id) throws JSONException {
		for (JSONObject item : list(o, key)) {
			if (item.optString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** A filter value that selects everything: absent, empty, "0", "-1" or "null". */
	static boolean all(String id) {
		return id == null || id.isEmpty() || id.equals("0") || id.equals("-1") || id.equals("null");
	}

	/** True when the node of a two-level list (cbds, goodsTypes, cities) is id or a child of id. */
	static boolean under(Server s, String key, String nodeId, String id) throws JSONException {
		JSONObject node = byId(s.data, key, nodeId);
		return nodeId.equals(id) || (node != null && node.optString("pid").equals(id));
	}

	/** {id, name, pid}, the shape the pickers read. */
	static JSONObject node(JSONObject o) throws JSONException {
		return new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")).put("pid", o.getString("pid"));
	}

	/** The page that "offset" (or "start") and "length" (default 10) ask for. */
	static <T> List<T> page(List<T> items, Map<String, String> p) {
		String from = p.containsKey("offset") ? p.get("offset") : p.get("start");
		int start = Math.min(items.size(), from == null ? 0 : Integer.parseInt(from));
		int length = p.containsKey("length") ? Integer.parseInt(p.get("length")) : 10;
		return items.subList(start, Math.min(items.size(), start + length));
	}

	static double number(String s, double otherwise) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000);
	}

	/** A product with no endTime never ends. */
	static boolean available(JSONObject product) {
		String end = product.optString("endTime");
		return end.isEmpty() || !LocalDate.parse(end).isBefore(LocalDate.now());
	}

	static String countDown(JSONObject product) {
		String end = product.optString("endTime");
		if (end.isEmpty()) {
			return "常年有效";
		}
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(end));
		return days < 0 ? "已过期" : days + "天";
	}

	/** type bits as the app sends them: 1 优惠券, 2 信用卡折扣, 4 订座, 8 团购, 16 特色; 7 is 全部. */
	static boolean ofType(JSONObject product, long type) {
		String[] kinds = { "good", "card", "store", "tuangou", "tese" };
		int bit = 1 << Math.max(0, java.util.Arrays.asList(kinds).indexOf(product.optString("type")));
		return type == 7 || (type & bit) != 0;
	}

	/** The company's products that have not ended, in data order. */
	static List<JSONObject> products(Server s, String companyId) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : list(s.data, "products")) {
			if (p.optString("companyId").equals(companyId) && available(p)) {
				out.add(p);
			}
		}
		return out;
	}

	/** The fields Product(JSONObject) reads; catalogName is the company's goods type. */
	static JSONObject product(Server s, JSONObject p) throws JSONException {
		JSONObject company = byId(s.data, "companies", p.optString("companyId"));
		JSONObject goodsType = company == null ? null : byId(s.data, "goodsTypes", company.optString("typeId"));
		String type = p.optString("type");
		return new JSONObject().put("id", p.getString("id")).put("productName", p.optString("productName"))
				.put("catalogName", goodsType == null ? "" : goodsType.getString("name"))
				.put("imageURL", s.imageUrl(p.optString("image"))).put("imageBASE64", s.imageBase64(p.optString("image")))
				.put("countDownTimeString", countDown(p)).put("startTimeFormat", p.optString("startTime"))
				.put("endTimeFormat", p.optString("endTime")).put("discount", p.optString("discount"))
				.put("price", p.optString("price")).put("priceOrigin", p.optString("priceOrigin"))
				.put("intro", p.optString("intro")).put("rules", p.optString("rules"))
				.put("ownersCount", p.optInt("ownersCount")).put("starScore", p.optInt("starScore"))
				.put("starTimes", p.optInt("starTimes")).put("maxCount", p.optInt("maxCount"))
				.put("needPrint", p.optBoolean("needPrint")).put("typeGood", type.equals("good"))
				.put("typeCard", type.equals("card")).put("typeStore", type.equals("store"));
	}

	/** The fields Company(JSONObject) reads, placed at the given branch, with the distance when known. */
	static JSONObject company(Server s, JSONObject c, JSONObject branch, Double metres) throws JSONException {
		JSONObject o = new JSONObject().put("id", c.getString("id")).put("companyName", c.optString("companyName"))
				.put("companyImageURL", s.imageUrl(c.optString("image"))).put("contract", c.optString("contract"))
				.put("currentMemberCardId", c.optString("currentMemberCardId")).put("intro", c.optString("intro"))
				.put("address", branch.optString("address")).put("route", branch.optString("route"))
				.put("tel", branch.optString("tel")).put("gpsLat", branch.getDouble("gpsLat"))
				.put("gpsLong", branch.getDouble("gpsLong"));
		if (metres != null) {
			o.put("distanceFromUser", distanceText(metres));
		}
		return o;
	}
}

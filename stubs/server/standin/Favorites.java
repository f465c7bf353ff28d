package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in account's favourites (我的收藏): what it holds in "favorites" (products, some used,
 * and shops), the coupons it got (orders) and the shops it followed (favoriteCompanies), split by
 * favourite type as favorite.MainActivity reads them; the plain list AllFavoriteActivity reads;
 * the followed shops friends.Friends (我的关注) reads; deleting some of them.
 */
class Favorites {

	/** Product types and their favourite types while valid and once ended; other types and shops are "2" (原价商品), used ones "6". */
	private static final List<String> KINDS = Arrays.asList("good", "card", "tuangou", "tese");
	private static final String[] VALID = { "0", "1", "10", "12" };
	private static final String[] EXPIRED = { "5", "7", "11", "13" };
	private static final String[] TYPES = { "0", "1", "2", "10", "12", "5", "6", "7", "11", "13" };

	static void register(Server s) {
		s.endpoints.put("jsonProduct!findMyFavor.action", Favorites::findMyFavor);
		s.endpoints.put("jsonProduct!getMyFavor.action", (p, srv) -> held(p, srv, false));
		s.endpoints.put("jsonProduct!deleteFavors.action", Favorites::deleteFavors);
		s.endpoints.put("jsonProduct!getMyCompanies.action", (p, srv) -> held(p, srv, true));
	}

	/** An object with one array per favourite type, newest first. */
	static Object findMyFavor(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		JSONObject out = new JSONObject();
		for (String type : TYPES) {
			out.put(type, new JSONArray());
		}
		for (JSONObject f : favorites(s, account.getString("id"))) {
			if (f.has("productId")) {
				JSONObject product = Data.byId(s.data, "products", f.getString("productId"));
				out.getJSONArray(type(f, product)).put(product(s, product));
			} else {
				out.getJSONArray("2").put(shop(s, Data.byId(s.data, "companies", f.getString("companyId")), f));
			}
		}
		return out;
	}

	/**
	 * Newest first: the products held (not the shops), each as {"product": …} (getMyFavor); with shops,
	 * the shops followed instead, as Company(JSONObject) reads them at their first branch (getMyCompanies).
	 */
	static Object held(Map<String, String> p, Server s, boolean shops) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject f : favorites(s, account.getString("id"))) {
			if (f.has("productId") && !shops) {
				out.put(new JSONObject().put("product", product(s, Data.byId(s.data, "products", f.getString("productId")))));
			} else if (!f.has("productId") && shops) {
				JSONObject c = Data.byId(s.data, "companies", f.getString("companyId"));
				out.put(Data.company(s, c, Data.list(c, "branches").get(0), null));
			}
		}
		return out;
	}

	/** ids: product ids, or "c" + company id for a shop; the account's records of them go. */
	static Object deleteFavors(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		List<String> ids = Arrays.asList(String.valueOf(p.get("ids")).split(","));
		for (String key : new String[] { "favorites", "orders", "favoriteCompanies" }) {
			JSONArray kept = new JSONArray();
			for (JSONObject f : Data.list(s.data, key)) {
				String id = f.has("productId") ? f.getString("productId") : "c" + f.optString("companyId");
				if (!(f.optString("accountId").equals(account.getString("id")) && ids.contains(id))) {
					kept.put(f);
				}
			}
			if (s.data.has(key)) {
				s.data.put(key, kept);
			}
		}
		return new JSONObject().put("__ok", "删除成功");
	}

	/** The account's records of all three keys, newest first, one per product or shop. */
	private static List<JSONObject> favorites(Server s, String accountId) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String key : new String[] { "favorites", "orders", "favoriteCompanies" }) {
			for (JSONObject f : Data.list(s.data, key)) {
				boolean known = f.has("productId") ? Data.byId(s.data, "products", f.getString("productId")) != null
						: Data.byId(s.data, "companies", f.optString("companyId")) != null;
				if (f.optString("accountId").equals(accountId) && known) {
					all.add(f);
				}
			}
		}
		all.sort(Comparator.comparing((JSONObject f) -> f.optString("time")).reversed());
		Map<String, JSONObject> one = new LinkedHashMap<String, JSONObject>();
		for (JSONObject f : all) {
			one.putIfAbsent(f.has("productId") ? f.getString("productId") : "c" + f.getString("companyId"), f);
		}
		return new ArrayList<JSONObject>(one.values());
	}

	private static String type(JSONObject f, JSONObject product) {
		int kind = KINDS.indexOf(product.optString("type"));
		if (f.optBoolean("used")) {
			return "6";
		}
		return kind < 0 ? "2" : Data.available(product) ? VALID[kind] : EXPIRED[kind];
	}

	/** The product as Product(JSONObject) reads it, with its company at the first branch and the dates as FavoriteAdapter parses them. */
	private static JSONObject product(Server s, JSONObject p) throws Exception {
		JSONObject c = Data.byId(s.data, "companies", p.optString("companyId"));
		return Data.product(s, p).put("company", Data.company(s, c, Data.list(c, "branches").get(0), null))
				.put("startTimeFormat", day(p.optString("startTime"), "00:00"))
				.put("endTimeFormat", day(p.optString("endTime"), "23:59"));
	}

	/** A followed shop as a product of type "2": the shop's name, picture and first branch, since when it is followed. */
	private static JSONObject shop(Server s, JSONObject c, JSONObject f) throws Exception {
		JSONObject goodsType = Data.byId(s.data, "goodsTypes", c.optString("typeId"));
		String time = f.optString("time");
		return new JSONObject().put("id", "c" + c.getString("id")).put("productName", c.optString("companyName"))
				.put("catalogName", goodsType == null ? "" : goodsType.getString("name"))
				.put("imageURL", s.imageUrl(c.optString("image"))).put("imageBASE64", s.imageBase64(c.optString("image")))
				.put("startTimeFormat", time.isEmpty() ? "" : LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
						.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm")))
				.put("endTimeFormat", "").put("discount", "").put("intro", c.optString("intro"))
				.put("company", Data.company(s, c, Data.list(c, "branches").get(0), null));
	}

	/** "2030-12-31" at "23:59" as "2030年12月31日 23:59"; a product without the date has none. */
	private static String day(String date, String time) {
		return date.isEmpty() ? "" : LocalDate.parse(date).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日 ")) + time;
	}
}

package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupon details: one product with its company and latest comments (jsonProduct!findProductWithId),
 * getting a coupon (jsonProduct!tryOrder, stored in "orders"), the ids of the current filtered list
 * (jsonProduct!lastDiscountIds), and a product's comments (json!getComments, json!addComment,
 * stored in "comments"). "couponStock" holds how many coupons a product has; absent is unlimited.
 */
class Coupons {

	static void register(Server s) {
		s.endpoints.put("jsonProduct!findProductWithId.action", Coupons::findProductWithId);
		s.endpoints.put("jsonProduct!tryOrder.action", Coupons::tryOrder);
		s.endpoints.put("jsonProduct!lastDiscountIds.action", Coupons::lastDiscountIds);
		s.endpoints.put("json!getComments.action", Coupons::getComments);
		s.endpoints.put("json!addComment.action", Coupons::addComment);
	}

	/**
	 * The product with its company (at its first branch), its counts and its two latest comments.
	 * The data's starScore is the average of its starTimes ratings; each comment adds one rating,
	 * and starScore is sent as the sum of all ratings, as the app divides it by starTimes.
	 */
	static Object findProductWithId(Map<String, String> p, Server s) throws Exception {
		JSONObject product = Data.byId(s.data, "products", p.get("productId"));
		if (product == null) {
			return new JSONObject().put("__error", "该优惠不存在");
		}
		JSONObject c = Data.byId(s.data, "companies", product.optString("companyId"));
		List<JSONObject> comments = comments(s, product.getString("id"));
		int score = product.optInt("starScore") * product.optInt("starTimes");
		JSONArray latest = new JSONArray();
		for (JSONObject comment : comments) {
			score += comment.getInt("star");
			if (latest.length() < 2) {
				latest.put(comment(comment));
			}
		}
		return Data.product(s, product).put("company", Data.company(s, c, Data.list(c, "branches").get(0), null))
				.put("ownersCount", owners(s, product)).put("maxCount", stock(s, product))
				.put("starScore", score).put("starTimes", product.optInt("starTimes") + comments.size())
				.put("commentsCount", comments.size()).put("lastest2Comments", latest);
	}

	/** Gives the signed-in account one coupon of the product: once each, while any are left. */
	static Object tryOrder(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		JSONObject product = Data.byId(s.data, "products", p.get("productId"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		if (product == null || !Data.available(product)) {
			return new JSONObject().put("__error", "该优惠已结束");
		}
		for (JSONObject order : Data.list(s.data, "orders")) {
			if (order.optString("accountId").equals(account.getString("id"))
					&& order.optString("productId").equals(product.getString("id"))) {
				return new JSONObject().put("__error", "您已经领取过该优惠券");
			}
		}
		int stock = stock(s, product);
		if (stock != -1 && owners(s, product) >= stock) {
			return new JSONObject().put("__error", "优惠券已全部领完");
		}
		Data.append(s, "orders", new JSONObject().put("accountId", account.getString("id"))
				.put("productId", product.getString("id")).put("time", Data.now()));
		return new JSONObject().put("__ok", "领取成功,可在我的收藏中查看");
	}

	/** The ids of the offers that the deals list shows for the same filters, in its order. */
	static Object lastDiscountIds(Map<String, String> p, Server s) throws Exception {
		Map<String, String> all = new HashMap<String, String>(p);
		all.put("length", "100000");
		JSONArray out = new JSONArray();
		JSONObject rows = new JSONObject().put("rows", Deals.findCompanys(all, s));
		for (JSONObject row : Data.list(rows, "rows")) {
			for (JSONObject product : Data.list(row, "productsAvail")) {
				out.put(product.getInt("id"));
			}
		}
		return out;
	}

	/** The product's comments, newest first; duplicated is "1" when the token's account has one among them. */
	static Object getComments(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		JSONArray out = new JSONArray();
		String duplicated = "0";
		for (JSONObject comment : comments(s, p.get("productId"))) {
			out.put(comment(comment));
			if (account != null && comment.optString("accountId").equals(account.optString("userName"))) {
				duplicated = "1";
			}
		}
		return new JSONObject().put("comments", out).put("duplicated", duplicated);
	}

	/** Stores the signed-in account's one comment on a product: a star rating 1-5 and a text. */
	static Object addComment(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		JSONObject product = Data.byId(s.data, "products", p.get("productId"));
		int star = (int) Data.number(p.get("star"), 0);
		String content = p.get("content") == null ? "" : p.get("content").trim();
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		if (product == null) {
			return new JSONObject().put("__error", "该优惠不存在");
		}
		if (star < 1 || star > 5) {
			return new JSONObject().put("__error", "请选择评分");
		}
		if (content.isEmpty()) {
			return new JSONObject().put("__error", "请填写您的评论!");
		}
		for (JSONObject comment : comments(s, product.getString("id"))) {
			if (comment.optString("accountId").equals(account.optString("userName"))) {
				return new JSONObject().put("__error", "您已经评论过了");
			}
		}
		Data.append(s, "comments", new JSONObject().put("productId", product.getString("id"))
				.put("accountId", account.optString("userName")).put("star", star).put("content", content)
				.put("pubTime", Data.now()));
		return new JSONObject().put("__ok", "评论发表成功");
	}

	/** The data's owners plus the coupons given out here. */
	private static int owners(Server s, JSONObject product) throws Exception {
		int owners = product.optInt("ownersCount");
		for (JSONObject order : Data.list(s.data, "orders")) {
			if (order.optString("productId").equals(product.getString("id"))) {
				owners++;
			}
		}
		return owners;
	}

	private static int stock(Server s, JSONObject product) throws Exception {
		JSONObject stock = s.data.optJSONObject("couponStock");
		return stock == null ? -1 : stock.optInt(product.getString("id"), -1);
	}

	/** The product's comments, newest first (they are stored in the order they came). */
	private static List<JSONObject> comments(Server s, String productId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject comment : Data.list(s.data, "comments")) {
			if (comment.optString("productId").equals(productId)) {
				out.add(comment);
			}
		}
		Collections.reverse(out);
		return out;
	}

	/** The fields Comment(JSONObject) reads. */
	private static JSONObject comment(JSONObject c) throws Exception {
		return new JSONObject().put("accountId", c.optString("accountId")).put("content", c.optString("content"))
				.put("pubTimeString", c.optString("pubTime")).put("star", c.optInt("star"));
	}
}

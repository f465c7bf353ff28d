package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product with its company, branches and latest comments (hot.ProductDetails), a company's
 * products (hot.ProductsActivity), getting a coupon and following a shop.
 */
class Products {

	static void register(Server s) {
		s.endpoints.put("jsonProductV2!findProductById.action", Products::findProductById);
		s.endpoints.put("jsonProductV2!findProductsByCompany.action", Products::findProductsByCompany);
		s.endpoints.put("jsonProduct!tryCompany.action", Products::tryCompany);
	}

	/** The product, its company block, the branches and the two latest comments (newest first). */
	static Object findProductById(Map<String, String> p, Server s) throws Exception {
		JSONObject product = Data.byId(s.data, "products", p.get("productId"));
		if (product == null) {
			return new JSONObject().put("__error", "没有这个优惠");
		}
		JSONObject c = Data.byId(s.data, "companies", product.optString("companyId"));
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject m : Data.list(s.data, "comments")) {
			if (m.optString("productId").equals(product.getString("id"))) {
				comments.add(m);
			}
		}
		comments.sort(Comparator.comparing((JSONObject m) -> m.optString("pubTime")).reversed());
		JSONArray latest = new JSONArray();
		for (JSONObject m : comments.subList(0, Math.min(2, comments.size()))) {
			latest.put(new JSONObject().put("accountId", m.optString("accountId")).put("content", m.optString("content"))
					.put("star", m.optInt("star")).put("pubTimeString", m.optString("pubTime")));
		}
		JSONArray branchs = new JSONArray();
		for (JSONObject b : Data.list(c, "branches")) {
			branchs.put(new JSONObject().put("branchName", b.optString("branchName")).put("address", b.optString("address"))
					.put("route", b.optString("route")).put("tel", b.optString("tel"))
					.put("gpsLat", String.valueOf(b.getDouble("gpsLat"))).put("gpsLong", String.valueOf(b.getDouble("gpsLong"))));
		}
		JSONObject company = new JSONObject().put("id", c.getString("id")).put("companyName", c.optString("companyName"))
				.put("companyImageURL", s.imageUrl(c.optString("image"))).put("intro", c.optString("intro"))
				.put("productsAvailCount", Data.products(s, c.getString("id")).size())
				.put("currentMemberCardId", c.optInt("currentMemberCardId"))
				.put("count_avgMoney", c.optInt("count_avgMoney")).put("count_click", String.valueOf(c.optInt("count_click")));
		return Data.product(s, product).put("commentsCount", comments.size()).put("lastest2Comments", latest)
				.put("company", company).put("supportBranchs", branchs);
	}

	/** The company's products that have not ended, with the four type flags. */
	static Object findProductsByCompany(Map<String, String> p, Server s) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject product : Data.products(s, p.get("companyId"))) {
			String kind = product.optString("type");
			out.put(Data.product(s, product).put("typeTuangou", kind.equals("tuangou")).put("typeTese", kind.equals("tese")));
		}
		return out;
	}

	/** The signed-in account follows the company, once. */
	static Object tryCompany(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		JSONObject company = Data.byId(s.data, "companies", p.get("companyId"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		if (company == null) {
			return new JSONObject().put("__error", "没有这个商家");
		}
		for (JSONObject f : Data.list(s.data, "favoriteCompanies")) {
			if (f.optString("accountId").equals(account.getString("id")) && f.optString("companyId").equals(company.getString("id"))) {
				return new JSONObject().put("__error", "您已经收藏过该商家");
			}
		}
		Data.append(s, "favoriteCompanies", new JSONObject().put("accountId", account.getString("id"))
				.put("companyId", company.getString("id")).put("time", Data.now()));
		return new JSONObject().put("__ok", "收藏成功");
	}
}

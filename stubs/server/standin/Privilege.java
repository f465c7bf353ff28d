package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The privilege home's sections: brand chains and their coupons (jsonChain*), markets and their
 * offers (jsonCompany, jsonProduct), events and news (jsonSys).
 */
class Privilege {

	static void register(Server s) {
		s.endpoints.put("jsonChain!findCompanies.action", Privilege::findChains);
		s.endpoints.put("jsonChain!productsByCompanyId.action", Privilege::chainProducts);
		s.endpoints.put("jsonChainProduct!findProductWithId.action", Privilege::findChainProduct);
		s.endpoints.put("jsonChainProduct!tryOrder.action", (p, srv) -> order(srv, p, "chainProducts", "chainOrders"));
		s.endpoints.put("jsonCompany!findCompanies.action", Privilege::findMarkets);
		s.endpoints.put("jsonCompany!productsByCompany.action", (p, srv) -> {
			JSONArray out = new JSONArray();
			for (JSONObject product : Data.products(srv, p.get("company.id"))) {
				out.put(Data.product(srv, product));
			}
			return out;
		});
		s.endpoints.put("jsonSys!allActivity.action", (p, srv) -> events(srv, p.get("cityId"), "activity"));
		s.endpoints.put("jsonSys!allNews.action", (p, srv) -> events(srv, p.get("cityId"), "news"));
		s.endpoints.put("jsonSys!findActiveById.action", (p, srv) -> {
			JSONObject e = Data.byId(srv.data, "events", p.get("activityId"));
			return e == null ? new JSONObject().put("__error", "没有这条消息") : event(srv, e);
		});
	}

	/** The city's brand chains of the goods type (a group takes its children; "", "0", "-1" take all). */
	static Object findChains(Map<String, String> p, Server s) throws Exception {
		String typeId = p.get("typeId");
		JSONArray out = new JSONArray();
		for (JSONObject c : Data.list(s.data, "chains")) {
			if (c.optString("cityId").equals(p.get("cityId"))
					&& (Data.all(typeId) || Data.under(s, "goodsTypes", c.optString("typeId"), typeId))) {
				out.put(new JSONObject().put("id", c.getString("id")).put("companyName", c.optString("companyName"))
						.put("companyImageURL", s.imageUrl(c.optString("image"))).put("intro", c.optString("intro"))
						.put("needPrint", c.optBoolean("needPrint")));
			}
		}
		return out;
	}

	/** The chain's coupons that have not ended. */
	static Object chainProducts(Map<String, String> p, Server s) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject product : Data.list(s.data, "chainProducts")) {
			if (product.optString("chainId").equals(p.get("companyId")) && Data.available(product)) {
				out.put(chainProduct(s, product));
			}
		}
		return out;
	}

	static Object findChainProduct(Map<String, String> p, Server s) throws Exception {
		JSONObject product = Data.byId(s.data, "chainProducts", p.get("productId"));
		if (product == null) {
			return new JSONObject().put("__error", "没有这个优惠");
		}
		JSONObject chain = Data.byId(s.data, "chains", product.optString("chainId"));
		return chainProduct(s, product).put("company", new JSONObject().put("id", chain.getString("id"))
				.put("companyName", chain.optString("companyName")).put("companyImageURL", s.imageUrl(chain.optString("image")))
				.put("intro", chain.optString("intro")));
	}

	static JSONObject chainProduct(Server s, JSONObject product) throws Exception {
		return new JSONObject().put("id", product.getString("id")).put("productName", product.optString("productName"))
				.put("discount", product.optString("discount")).put("intro", product.optString("intro"))
				.put("imageURL", s.imageUrl(product.optString("image"))).put("startTimeFormat", product.optString("startTime"))
				.put("endTimeFormat", product.optString("endTime")).put("countDownTimeString", Data.countDown(product));
	}

	/**
	 * The city's markets (companies listed under "markets") with a branch in the CBD (the small
	 * one, else the big one) and of the goods type (likewise); "", "0" and "-1" select everything.
	 */
	static Object findMarkets(Map<String, String> p, Server s) throws Exception {
		String cbd = Data.all(p.get("company.cbdSmall.id")) ? p.get("company.cbdBig.id") : p.get("company.cbdSmall.id");
		String type = Data.all(p.get("company.goodstypeSmall.id")) ? p.get("company.goodstypeBig.id") : p.get("company.goodstypeSmall.id");
		JSONArray markets = s.data.getJSONArray("markets");
		JSONArray out = new JSONArray();
		for (int i = 0; i < markets.length(); i++) {
			JSONObject c = Data.byId(s.data, "companies", markets.getString(i));
			if (c == null || !c.optString("cityId").equals(p.get("company.city.id"))
					|| (!Data.all(type) && !Data.under(s, "goodsTypes", c.optString("typeId"), type))) {
				continue;
			}
			for (JSONObject b : Data.list(c, "branches")) {
				if (Data.all(cbd) || Data.under(s, "cbds", b.optString("cbdId"), cbd)) {
					out.put(Data.company(s, c, b, null));
					break;
				}
			}
		}
		return out;
	}

	/**
	 * The signed-in account gets the coupon (of key): up to maxCount each, while it has not ended;
	 * ownersCount counts the holders; the order is stored under orders.
	 */
	static Object order(Server s, Map<String, String> p, String key, String orders) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		JSONObject product = Data.byId(s.data, key, p.get("productId"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		if (product == null || !Data.available(product)) {
			return new JSONObject().put("__error", "该优惠已结束");
		}
		int held = 0;
		for (JSONObject o : Data.list(s.data, orders)) {
			if (o.optString("accountId").equals(account.getString("id")) && o.optString("productId").equals(product.getString("id"))) {
				held++;
			}
		}
		if (held >= Math.max(1, product.optInt("maxCount"))) {
			return new JSONObject().put("__error", "您已经领取过该优惠券");
		}
		if (held == 0) {
			product.put("ownersCount", product.optInt("ownersCount") + 1);
		}
		Data.append(s, orders, new JSONObject().put("accountId", account.getString("id")).put("productId", product.getString("id"))
				.put("time", Data.now()));
		return new JSONObject().put("__ok", "领取成功,可在我的收藏中查看");
	}

	/** The city's events of the kind (activity or news) that have not ended, newest first. */
	static Object events(Server s, String cityId, String kind) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject e : Data.list(s.data, "events")) {
			if (e.optString("cityId").equals(cityId) && e.optString("kind").equals(kind) && Data.available(e)) {
				found.add(e);
			}
		}
		found.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
		JSONArray out = new JSONArray();
		for (JSONObject e : found) {
			out.put(event(s, e));
		}
		return out;
	}

	/** An event in the fields Product(JSONObject) reads; news (no end) have no remaining time. */
	static JSONObject event(Server s, JSONObject e) throws Exception {
		JSONObject o = new JSONObject().put("id", e.getString("id")).put("productName", e.optString("name"))
				.put("startTimeFormat", e.optString("startTime")).put("intro", e.optString("intro"))
				.put("imageURL", s.imageUrl(e.optString("image")));
		if (!e.optString("endTime").isEmpty()) {
			o.put("endTimeFormat", e.optString("endTime")).put("countDownTimeString", Data.countDown(e));
		}
		return o;
	}
}

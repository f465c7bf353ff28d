package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The merchant's back office (我的商务): the stores of the token's account (its "stores"), their
 * products, adding a store or a product, and the page of the merchant's customers, the accounts
 * holding orders of those products.
 */
class Buss {

	static void register(Server s) {
		s.endpoints.put("json!getMyStore.action", Buss::myStores);
		s.endpoints.put("json!getMyProducts.action", Buss::myProducts);
		s.endpoints.put("jsonCompany!add.action", Buss::addCompany);
		s.endpoints.put("jsonProduct!add.action", Buss::addProduct);
		s.endpoints.put("html5/storeManager!selectProducts.action", Buss::customers);
	}

	/** {companies: the account's stores, each at its first branch}. */
	static Object myStores(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : stores(s, account)) {
			out.put(Data.company(s, c, Data.list(c, "branches").get(0), null));
		}
		return new JSONObject().put("companies", out);
	}

	/** {companies: the account's stores, each with all its products (ended ones too)}; showImg=false leaves out the images. */
	static Object myProducts(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : stores(s, account)) {
			JSONArray products = new JSONArray();
			for (JSONObject product : Data.list(s.data, "products")) {
				if (product.optString("companyId").equals(c.getString("id"))) {
					JSONObject o = Data.product(s, product);
					if (!"true".equals(p.get("showImg"))) {
						o.remove("imageBASE64");
					}
					products.put(o);
				}
			}
			out.put(Data.company(s, c, Data.list(c, "branches").get(0), null).put("products", products));
		}
		return new JSONObject().put("companies", out);
	}

	/** company.* and the photo upload; the owner (company.owner.id, the account name) gets the new store. */
	static Object addCompany(Map<String, String> p, Server s) throws Exception {
		JSONObject owner = null;
		for (JSONObject a : Data.list(s.data, "accounts")) {
			if (a.optString("userName").equals(p.get("company.owner.id"))) {
				owner = a;
			}
		}
		if (owner == null) {
			return new JSONObject().put("__error", "登录信息有误,请重新登录");
		}
		String id = nextId(s, "companies");
		JSONObject branch = new JSONObject().put("branchName", p.get("company.companyName")).put("cbdId", p.get("company.cbdBig.id"))
				.put("address", p.get("company.address")).put("route", p.get("company.route")).put("tel", p.get("company.tel"))
				.put("gpsLat", Data.number(p.get("company.gpsLat"), 0)).put("gpsLong", Data.number(p.get("company.gpsLong"), 0));
		s.data.getJSONArray("companies").put(new JSONObject().put("id", id).put("cityId", p.get("company.city.id"))
				.put("companyName", p.get("company.companyName")).put("typeId", "").put("image", p.get("upload"))
				.put("contract", p.get("company.contract")).put("intro", p.get("company.intro")).put("count_click", 0)
				.put("count_avgMoney", -1).put("currentMemberCardId", 0).put("brand", "true".equals(p.get("company.brand")))
				.put("branches", new JSONArray().put(branch)));
		if (!owner.has("stores")) {
			owner.put("stores", new JSONArray());
		}
		owner.getJSONArray("stores").put(id);
		return new JSONObject().put("__ok", "商铺添加成功");
	}

	/** product.* and the photo upload, for the store product.company.id; times are kept as their dates. */
	static Object addProduct(Map<String, String> p, Server s) throws Exception {
		JSONObject company = Data.byId(s.data, "companies", p.get("product.company.id"));
		if (company == null) {
			return new JSONObject().put("__error", "没有这个商铺");
		}
		s.data.getJSONArray("products").put(new JSONObject().put("id", nextId(s, "products"))
				.put("companyId", company.getString("id")).put("type", "good").put("goodsTypeId", p.get("product.goodstypeBig.id"))
				.put("productName", p.get("product.productName")).put("discount", p.get("product.discount"))
				.put("price", p.get("product.price")).put("priceOrigin", p.get("product.priceOrigin"))
				.put("image", p.get("upload")).put("startTime", p.get("product.startTime").substring(0, 10))
				.put("endTime", p.get("product.endTime").substring(0, 10))
				.put("intro", p.get("product.intro")).put("rules", p.get("product.rules"))
				.put("shareCount", Data.number(p.get("product.shareCount"), 0)).put("ownersCount", 0).put("starScore", 0)
				.put("starTimes", 0).put("maxCount", 1).put("needPrint", false));
		return new JSONObject().put("__ok", "发布成功");
	}

	/** 我的客户: a plain page of the accounts holding orders of the merchant's products, with what each holds. */
	static Object customers(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		StringBuilder body = new StringBuilder();
		if (account == null) {
			body.append("<p>请先登录</p>");
		} else {
			Map<String, StringBuilder> held = new LinkedHashMap<String, StringBuilder>();
			for (JSONObject o : Data.list(s.data, "orders")) {
				JSONObject product = Data.byId(s.data, "products", o.optString("productId"));
				if (product == null || !owns(s, account, product.optString("companyId"))) {
					continue;
				}
				if (!held.containsKey(o.optString("accountId"))) {
					held.put(o.optString("accountId"), new StringBuilder());
				}
				held.get(o.optString("accountId")).append("<br>").append(html(product.optString("productName")))
						.append(" ").append(html(o.optString("time")));
			}
			body.append("<ul>");
			for (Map.Entry<String, StringBuilder> e : held.entrySet()) {
				JSONObject customer = Data.byId(s.data, "accounts", e.getKey());
				String name = customer == null ? e.getKey() : customer.optString("nickname", customer.optString("userName"));
				body.append("<li>").append(html(name)).append(e.getValue()).append("</li>");
			}
			body.append("</ul>");
			if (held.isEmpty()) {
				body.append("<p>暂无客户</p>");
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>我的客户</title></head><body><h3>我的客户</h3>"
				+ body + "</body></html>";
	}

	private static List<JSONObject> stores(Server s, JSONObject account) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray ids = account.optJSONArray("stores");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = Data.byId(s.data, "companies", ids.getString(i));
			if (c != null) {
				out.add(c);
			}
		}
		return out;
	}

	private static boolean owns(Server s, JSONObject account, String companyId) throws Exception {
		for (JSONObject c : stores(s, account)) {
			if (c.getString("id").equals(companyId)) {
				return true;
			}
		}
		return false;
	}

	private static String nextId(Server s, String key) throws Exception {
		int max = 0;
		for (JSONObject o : Data.list(s.data, key)) {
			max = Math.max(max, (int) Data.number(o.optString("id"), 0));
		}
		return String.valueOf(max + 1);
	}

	private static String html(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

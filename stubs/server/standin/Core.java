package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start-up endpoints: the device upload, the CBD / goods-type / city lists, the hot list and the
 * ad banner.
 */
class Core {

	static void register(Server s) {
		// 保存设备信息；同一 uuid 只留最新的一条
		s.endpoints.put("jsonVersion!save.action", (p, srv) -> {
			JSONObject device = new JSONObject().put("uuid", p.get("m.uuid")).put("version", p.get("m.version"))
					.put("company", p.get("m.company")).put("model", p.get("m.model"));
			JSONArray devices = srv.data.optJSONArray("devices");
			if (devices == null) {
				devices = new JSONArray();
				srv.data.put("devices", devices);
			}
			JSONArray kept = new JSONArray();
			for (JSONObject d : Data.list(srv.data, "devices")) {
				if (!d.optString("uuid").equals(device.optString("uuid"))) {
					kept.put(d);
				}
			}
			kept.put(device);
			srv.data.put("devices", kept);
			return new JSONObject().put("__ok", "保存成功");
		});
		// 城市的商圈
		s.endpoints.put("json!cbd.action", (p, srv) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : Data.list(srv.data, "cbds")) {
				if (c.optString("cityId").equals(p.get("cityId"))) {
					out.put(Data.node(c));
				}
			}
			return out;
		});
		s.endpoints.put("json!goodsType.action", (p, srv) -> nodes(srv, "goodsTypes"));
		s.endpoints.put("json!city.action", (p, srv) -> nodes(srv, "cities"));
		// 热门：仍在有效期内的商品
		s.endpoints.put("jsonHot!findAll.action", (p, srv) -> {
			JSONArray out = new JSONArray();
			for (JSONObject h : Data.list(srv.data, "hot")) {
				JSONObject product = Data.byId(srv.data, "products", h.optString("productId"));
				if (product != null && Data.available(product)) {
					out.put(new JSONObject().put("id", h.getString("id")).put("productId", product.getString("id"))
							.put("companyId", product.optString("companyId")).put("productName", product.optString("productName"))
							.put("imageUrl", h.getString("image") + ".png"));
				}
			}
			return out;
		});
		// 下一条广告：order 之后的一条，到末尾后回到第一条
		s.endpoints.put("json!nextAD.action", (p, srv) -> {
			JSONArray ads = srv.data.getJSONArray("ads");
			int next = 0;
			for (int i = 0; i < ads.length(); i++) {
				if (ads.getJSONObject(i).optString("orderNum").equals(p.get("order"))) {
					next = (i + 1) % ads.length();
				}
			}
			JSONObject ad = ads.getJSONObject(next);
			return new JSONObject().put("orderNum", ad.getString("orderNum")).put("duration", ad.getInt("duration"))
					.put("ad", new JSONObject().put("imageBASE64", srv.imageBase64(ad.getString("image"), 480, 80))
							.put("adUrl", ad.getString("adUrl")));
		});
	}

	private static JSONArray nodes(Server s, String key) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : Data.list(s.data, key)) {
			out.put(Data.node(o));
		}
		return out;
	}
}

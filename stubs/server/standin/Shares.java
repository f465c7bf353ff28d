package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares of a product (task.ShareCountTask and the detail screens' own count tasks): each one is
 * stored under "shares" as {productId, time}, so a product's count is the number of its entries.
 */
class Shares {

	static void register(Server s) {
		s.endpoints.put("jsonProduct!share.action", Shares::share);
	}

	/** Stores the share and answers with the product's count so far. */
	static Object share(Map<String, String> p, Server s) throws Exception {
		String productId = p.get("productId");
		if (productId == null || productId.isEmpty() || productId.equals("null")) {
			return new JSONObject().put("__error", "没有这个优惠");
		}
		Data.append(s, "shares", new JSONObject().put("productId", productId).put("time", Data.now()));
		JSONArray shares = s.data.getJSONArray("shares");
		int count = 0;
		for (int i = 0; i < shares.length(); i++) {
			if (shares.getJSONObject(i).optString("productId").equals(productId)) {
				count++;
			}
		}
		return new JSONObject().put("__ok", "分享成功").put("productId", productId).put("count", count);
	}
}

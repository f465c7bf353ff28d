package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keyword search over the offers (json!searchDiscount; jsonProduct!searchProducts takes the same
 * query).
 */
class Search {

	static void register(Server s) {
		s.endpoints.put("json!searchDiscount.action", Search::searchDiscount);
		s.endpoints.put("jsonProduct!searchProducts.action", Search::searchDiscount);
	}

	/**
	 * The city's offers that have not ended, in data order, whose product or company name holds
	 * keyword, of the type (7 or absent takes all), with a branch in the CBD (cbdSmallId, else
	 * cbdBigId) and of the goods type (typeSmallId, else typeBigId); "0" and "-1" select
	 * everything. showImg=false leaves the images empty.
	 */
	static Object searchDiscount(Map<String, String> p, Server s) throws Exception {
		String keyword = p.containsKey("keyword") ? p.get("keyword") : "";
		long type = Data.all(p.get("type")) ? 7 : Long.parseLong(p.get("type"));
		String cbd = Data.all(p.get("cbdSmallId")) ? p.get("cbdBigId") : p.get("cbdSmallId");
		String goodsType = Data.all(p.get("typeSmallId")) ? p.get("typeBigId") : p.get("typeSmallId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject product : Data.list(s.data, "products")) {
			JSONObject c = Data.byId(s.data, "companies", product.optString("companyId"));
			if (c == null || !c.optString("cityId").equals(p.get("cityId")) || !Data.available(product)
					|| !Data.ofType(product, type)
					|| (!product.optString("productName").contains(keyword) && !c.optString("companyName").contains(keyword))
					|| (!Data.all(goodsType) && !Data.under(s, "goodsTypes", c.optString("typeId"), goodsType))) {
				continue;
			}
			boolean inCbd = Data.all(cbd);
			for (JSONObject b : Data.list(c, "branches")) {
				inCbd = inCbd || Data.under(s, "cbds", b.optString("cbdId"), cbd);
			}
			if (!inCbd) {
				continue;
			}
			JSONObject row = Data.product(s, product);
			if ("false".equals(p.get("showImg"))) {
				row.put("imageURL", "").put("imageBASE64", "");
			}
			rows.add(row);
		}
		return new JSONArray(Data.page(rows, p));
	}
}

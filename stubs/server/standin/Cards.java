package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member cards: the card search of the 会员卡 list, one card by id, claiming a card (tryOrder)
 * and the cards an account has claimed (findMyCards).
 */
class Cards {

	static void register(Server s) {
		s.endpoints.put("jsonMemberCard!searchMemberCards.action", Cards::search);
		s.endpoints.put("jsonMemberCard!findMemberCardById.action", (p, srv) -> {
			JSONObject card = Data.byId(srv.data, "memberCards", p.get("cardId"));
			return card == null ? new JSONObject().put("__error", "该会员卡不存在") : card(srv, card);
		});
		s.endpoints.put("jsonMemberCard!tryOrder.action", Cards::tryOrder);
		s.endpoints.put("jsonMemberCard!findMyCards.action", (p, srv) -> {
			JSONObject account = Accounts.account(srv, "token", p.get("token"));
			JSONArray out = new JSONArray();
			for (JSONObject o : Data.list(srv.data, "memberCardOrders")) {
				if (account != null && o.getString("accountId").equals(account.getString("id"))) {
					JSONObject card = Data.byId(srv.data, "memberCards", o.getString("cardId"));
					out.put(new JSONObject().put("id", o.getString("id")).put("cardNum", o.getString("cardNum"))
							.put("memberCard", card(srv, card).put("enable", card.optBoolean("enable", true))));
				}
			}
			return out;
		});
	}

	/**
	 * The enabled cards of the city's companies, filtered by CBD (cbdSmallId, else cbdBigId: a
	 * branch there) and goods type (typeSmallId, else typeBigId) as the deal list filters, in
	 * data order, paged by offset and length.
	 */
	static Object search(Map<String, String> p, Server s) throws Exception {
		String cbd = Data.all(p.get("cbdSmallId")) ? p.get("cbdBigId") : p.get("cbdSmallId");
		String goodsType = Data.all(p.get("typeSmallId")) ? p.get("typeBigId") : p.get("typeSmallId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject card : Data.list(s.data, "memberCards")) {
			JSONObject c = Data.byId(s.data, "companies", card.getString("companyId"));
			if (!card.optBoolean("enable", true) || !c.optString("cityId").equals(p.get("cityId"))
					|| (!Data.all(goodsType) && !Data.under(s, "goodsTypes", c.optString("typeId"), goodsType))) {
				continue;
			}
			boolean inCbd = Data.all(cbd);
			for (JSONObject b : Data.list(c, "branches")) {
				inCbd = inCbd || Data.under(s, "cbds", b.optString("cbdId"), cbd);
			}
			if (inCbd) {
				rows.add(card(s, card));
			}
		}
		return new JSONArray(Data.page(rows, p));
	}

	/**
	 * Claims the card for the token's account: stores the claim with the name, birthday and
	 * gender sent and a new card number of cardNumLength digits. A card is claimed once per
	 * account.
	 */
	static Object tryOrder(Map<String, String> p, Server s) throws Exception {
		JSONObject account = Accounts.account(s, "token", p.get("token"));
		JSONObject card = Data.byId(s.data, "memberCards", p.get("cardId"));
		if (account == null) {
			return new JSONObject().put("__error", "请先登录");
		}
		if (card == null || !card.optBoolean("enable", true)) {
			return new JSONObject().put("__error", "该会员卡已停止发放");
		}
		JSONArray orders = s.data.optJSONArray("memberCardOrders");
		if (orders == null) {
			orders = new JSONArray();
			s.data.put("memberCardOrders", orders);
		}
		int issued = 0;
		for (JSONObject o : Data.list(s.data, "memberCardOrders")) {
			if (o.getString("cardId").equals(card.getString("id"))) {
				if (o.getString("accountId").equals(account.getString("id"))) {
					return new JSONObject().put("__error", "您已经领取过该会员卡");
				}
				issued++;
			}
		}
		String serial = String.valueOf(issued + 1);
		int length = Integer.parseInt(card.optString("cardNumLength", "8"));
		StringBuilder cardNum = new StringBuilder(card.getString("id"));
		while (cardNum.length() + serial.length() < length) {
			cardNum.append('0');
		}
		cardNum.append(serial);
		orders.put(new JSONObject().put("id", String.valueOf(orders.length() + 1)).put("cardId", card.getString("id"))
				.put("accountId", account.getString("id")).put("cardNum", cardNum.toString())
				.put("realname", p.get("realname")).put("birthday", p.containsKey("birthday") ? p.get("birthday") : "")
				.put("gender", p.get("gender")));
		return new JSONObject().put("__ok", "领取成功");
	}

	/** The card fields the app reads; company carries its id and first branch's address. */
	private static JSONObject card(Server s, JSONObject card) throws Exception {
		JSONObject c = Data.byId(s.data, "companies", card.getString("companyId"));
		List<JSONObject> branches = Data.list(c, "branches");
		return new JSONObject().put("id", card.getString("id")).put("title", card.optString("title"))
				.put("subtitle", card.optString("subtitle")).put("description", card.optString("description"))
				.put("rules", card.optString("rules")).put("imageURL", s.imageUrl(card.optString("image")))
				.put("template", card.optString("template")).put("cardNumLength", card.optString("cardNumLength"))
				.put("company", new JSONObject().put("id", c.getString("id"))
						.put("address", branches.isEmpty() ? "" : branches.get(0).optString("address")));
	}
}

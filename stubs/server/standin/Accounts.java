package standin;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account and the settings tab: sign-in, registration, shop-account activation, password
 * change (jsonAccount!*), feedback (jsonFeedback!save) and the push settings of a device
 * (jsonPushConfig!save).
 */
class Accounts {

	static void register(Server s) {
		s.endpoints.put("jsonAccount!login.action", Accounts::login);
		s.endpoints.put("jsonAccount!register.action", Accounts::register);
		s.endpoints.put("jsonAccount!active.action", Accounts::active);
		s.endpoints.put("jsonAccount!changePsw.action", Accounts::changePsw);
		s.endpoints.put("jsonFeedback!save.action", Accounts::feedback);
		s.endpoints.put("jsonPushConfig!save.action", Accounts::pushConfig);
	}

	static JSONObject account(Server s, String field, String value) throws Exception {
		for (JSONObject a : Data.list(s.data, "accounts")) {
			if (value != null && a.optString(field).equals(value)) {
				return a;
			}
		}
		return null;
	}

	/** The signed-in user as LoginActivity reads it: id is the account name. */
	static JSONObject user(JSONObject a) throws Exception {
		return new JSONObject().put("id", a.getString("userName")).put("token", a.getString("token"))
				.put("nickname", a.optString("nickname")).put("gender", a.optInt("gender"))
				.put("birthday", a.opt("birthday")).put("uid", a.opt("uid"));
	}

	static JSONObject error(String message) throws Exception {
		return new JSONObject().put("__error", message);
	}

	/** id and pass; a shop account not yet activated is refused with the 审核中 message. */
	static Object login(Map<String, String> p, Server s) throws Exception {
		JSONObject a = account(s, "userName", p.get("id"));
		if (a == null || !a.optString("password").equals(p.get("pass"))) {
			return error("用户名或密码错误");
		}
		if (!a.optBoolean("active", true)) {
			return error("您的账户正在审核中，请输入激活码激活");
		}
		return user(a);
	}

	/** id, pass and regFrom; the new account is signed in at once. */
	static Object register(Map<String, String> p, Server s) throws Exception {
		String id = p.get("id") == null ? "" : p.get("id").trim();
		String pass = p.get("pass") == null ? "" : p.get("pass");
		if (id.length() < 3 || pass.length() < 6) {
			return error("用户名至少3位，密码至少6位");
		}
		if (account(s, "userName", id) != null) {
			return error("用户名已存在");
		}
		JSONArray accounts = s.data.getJSONArray("accounts");
		String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		JSONObject a = new JSONObject().put("id", String.valueOf(accounts.length() + 1)).put("userName", id)
				.put("password", pass).put("token", token).put("nickname", id).put("gender", 0)
				.put("uid", "HD" + (1000 + accounts.length() + 1)).put("regFrom", p.get("regFrom"));
		accounts.put(a);
		return user(a);
	}

	/** id (the account name) and uuid (the activation code). */
	static Object active(Map<String, String> p, Server s) throws Exception {
		JSONObject a = account(s, "userName", p.get("id"));
		if (a == null) {
			return error("账号不存在");
		}
		if (!a.optString("activeCode").equals(p.get("uuid"))) {
			return error("激活码错误");
		}
		a.put("active", true);
		return new JSONObject().put("__ok", "激活成功");
	}

	/** token, oldpass and pass: the account then signs in with the new password only. */
	static Object changePsw(Map<String, String> p, Server s) throws Exception {
		JSONObject a = account(s, "token", p.get("token"));
		if (a == null) {
			return error("请先登录");
		}
		if (!a.optString("password").equals(p.get("oldpass"))) {
			return error("原密码错误");
		}
		a.put("password", p.get("pass"));
		return new JSONObject().put("__ok", "密码修改成功");
	}

	/** fb.content, fb.email, fb.tel, fb.deviceType and, when signed in, token. */
	static Object feedback(Map<String, String> p, Server s) throws Exception {
		String content = p.get("fb.content");
		String email = p.get("fb.email") == null ? "" : p.get("fb.email");
		if (content == null || content.trim().isEmpty()) {
			return error("反馈内容不能为空");
		}
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error("邮箱格式不正确");
		}
		JSONObject a = account(s, "token", p.get("token"));
		s.data.getJSONArray("feedbacks").put(new JSONObject().put("content", content).put("email", email)
				.put("tel", p.get("fb.tel")).put("deviceType", p.get("fb.deviceType"))
				.put("userName", a == null ? "" : a.getString("userName")));
		return new JSONObject().put("__ok", "提交成功，感谢您的反馈");
	}

	/** pushConfig: the PushConfig JSON; one entry per deviceToken, the newest kept. */
	static Object pushConfig(Map<String, String> p, Server s) throws Exception {
		JSONObject pc = new JSONObject(p.get("pushConfig"));
		JSONArray kept = new JSONArray();
		for (JSONObject old : Data.list(s.data, "pushConfigs")) {
			if (!old.optString("deviceToken").equals(pc.optString("deviceToken"))) {
				kept.put(old);
			}
		}
		kept.put(pc);
		s.data.put("pushConfigs", kept);
		return new JSONObject().put("__ok", "保存成功");
	}
}

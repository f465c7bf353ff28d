package standin;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Renren (人人网), which cannot be reached: its sign-in page (string renren_auth_url,
 * a web page under html5/) and its API's blog.addBlog (string renren_api_url). The sign-in issues an
 * access token, kept under "renrenTokens"; a blog posted with an issued token is kept under
 * "renrenBlogs" as {id, title, content, time}, any other token is refused.
 */
class Renren {

	static void register(Server s) {
		s.endpoints.put("html5/renren/oauth/authorize", Renren::authorize);
		s.endpoints.put("html5/renren/oauth/login_success.html", (p, s2) -> "");
		s.endpoints.put("renren/restserver.do", Renren::api);
	}

	/** The user has signed in: the page goes on to redirect_uri with the new token in its fragment. */
	static Object authorize(Map<String, String> p, Server s) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		Data.append(s, "renrenTokens", new JSONObject().put("token", token).put("time", Data.now()));
		String to = p.get("redirect_uri") + "#access_token=" + token + "&expires_in=2592000&scope=" + p.get("scope");
		return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head></html>";
	}

	/** method blog.addBlog with access_token, title and content: {id} or {error_code, error_msg}. */
	static Object api(Map<String, String> p, Server s) throws Exception {
		if (Data.list(s.data, "renrenTokens").stream().noneMatch(t -> t.optString("token").equals(p.get("access_token")))) {
			return new JSONObject().put("error_code", 2001).put("error_msg", "access_token无效");
		}
		if (!"blog.addBlog".equals(p.get("method"))) {
			return new JSONObject().put("error_code", 3).put("error_msg", "未知的方法");
		}
		int id = Data.list(s.data, "renrenBlogs").size() + 1;
		Data.append(s, "renrenBlogs", new JSONObject().put("id", id).put("title", p.get("title"))
				.put("content", p.get("content")).put("time", Data.now()));
		return new JSONObject().put("id", id);
	}
}

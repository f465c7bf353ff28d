/*
 * Serializable comment record built either from plain values or from one JSON object, and convert
 * turns a JSON array into a list of them in array order. Each JSON key is read only when present
 * and not JSON null, so absent keys leave the field null or 0.
 */
package dordevia.huidian.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 346627038999159859L;

	/**
	 * 星号级数
	 */
	private float star;
	/**
	 * 评论人
	 */
	private String accountId;
	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 发布时间
	 */
	private String pubTime;

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public Comment() {
	}

	public Comment(String accountId,String content, String pubTime) {
		super();
		this.accountId = accountId;
		this.content = content;
		this.pubTime = pubTime;
	}

	public Comment(JSONObject jsonComment) throws JSONException {
		if (!jsonComment.isNull("accountId")) {
			setAccountId(jsonComment.getString("accountId"));
		}
		if (!jsonComment.isNull("content")) {
			setContent(jsonComment.getString("content"));
		}
		// The server key is pubTimeString, but the value lands in pubTime.
		if (!jsonComment.isNull("pubTimeString")) {
			setPubTime(jsonComment.getString("pubTimeString"));
		}
		if (!jsonComment.isNull("star")) {
			// getInt yields an int, so star holds a whole number here even though the field is a
			// float.
			setStar(jsonComment.getInt("star"));
		}
	}

	public static List<Comment> convert(JSONArray jsonArray)
			throws JSONException {
		List<Comment> comments = new ArrayList<Comment>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			// An element that is not an object makes getJSONObject throw, so convert returns no
			// list; an empty array gives an empty list.
			comments.add(new Comment(jsonArray.getJSONObject(i)));
		}
		return comments;
	}
}

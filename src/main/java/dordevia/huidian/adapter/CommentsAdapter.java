/*
 * List adapter for comments. processJson appends the parsed comments array and returns the
 * duplicated flag. getView inflates a new row for each call, showing account, content, time and
 * star rating.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentsAdapter extends BaseAdapter {

	private List<Comment> list = new ArrayList<Comment>();

	public CommentsAdapter() {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated for every position.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.comment_item_layout, null);
		TextView commentAccountId = (TextView) v.findViewById(R.id.comment_accountId);
		TextView commentContent = (TextView) v.findViewById(R.id.comment_content);
		TextView commentPubTime = (TextView) v.findViewById(R.id.comment_pubTime);
		RatingBar commentStar = (RatingBar) v.findViewById(R.id.comment_star);

		Comment comment = list.get(position);
		// Only ids of exactly 11 digits are masked, for example 13812345678 becomes 138****5678.
		// Any other id is shown unchanged, and a null id shows as empty.
		String id = comment.getAccountId();
		// 11位数字账号(手机号)中间四位隐藏
		if (id != null && id.length() == 11 && id.matches("^[0-9]+$")) {
			id = id.substring(0, 3) + "****" + id.substring(7, 11);
		}
		commentAccountId.setText(id);
		commentContent.setText(comment.getContent());
		commentPubTime.setText(comment.getPubTime());
		commentStar.setRating(comment.getStar());
		return v;
	}

	/**
	 * 解析 {"comments":[评论...],"duplicated":"0"}，返回duplicated："0"表示当前用户还没有评论过
	 */
	public String processJson(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// Appends rather than replaces and does not notify the list, so the caller must call
		// notifyDataSetChanged. A missing comments or duplicated key throws JSONException.
		list.addAll(Comment.convert(obj.getJSONArray("comments")));
		return obj.getString("duplicated");
	}
}

/*
 * Screen for rating and commenting on the item whose "id" arrives in the launching extras, then
 * posting the comment to the server. onCreate binds the views, attaches listeners and reads the
 * extras; the extras are read before any click can happen. Quick-comment buttons from the grid add
 * their phrases to the text box. The submit button checks for a stored user token, validates the
 * input and starts SubmitCommentTask, whose reply decides between a toast plus navigation and an
 * error dialog. The back button, the back key and a successful submit all leave through back(),
 * which picks its target from index_jump.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends Activity implements
		OnClickListener {

	Button btnBack;

	Button btnAddComments;

	GridView gvQuickComments;

	EditText txtCommentContent;

	RatingBar commentStar;

	GridViewAdapter adapter;
	
	String id;
	
	/**
	 * Navigation selector read from the "index_jump" extra; back() uses it to choose where to go.
	 */
	private int index_jump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_addcomment_layout);
		// Views must be found before initEvents attaches listeners to them, otherwise those calls
		// would hit null fields.
		initView();// 初始化控件
		initEvents();// 初始化事件
		initData();// 初始化数据
	}

	private void initData() {
		adapter = new GridViewAdapter();
		gvQuickComments.setAdapter(adapter);
		Bundle b = getIntent().getExtras();
		id = b.getString("id");
		index_jump = b.getInt("index_jump");
	}

	private void initView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnAddComments = (Button) this.findViewById(R.id.btnAddComments);
		gvQuickComments = (GridView) this.findViewById(R.id.gvQuickComments);
		txtCommentContent = (EditText) this
				.findViewById(R.id.txtCommentContent);
		commentStar = (RatingBar) this.findViewById(R.id.comment_star);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		btnAddComments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String token = ConfigUtils.getString(getBaseContext(),
						"USER_TOKEN");
				// With no stored token, the user is sent to login instead of submitting; the
				// bundle passes index_jump 3 along.
				if (StringUtil.isNull(token)) {
					Bundle b = new Bundle();
					b.putBoolean("EXTRA_LOGIN_ISBACK", true);
					b.putBoolean("isDestroy", false);
					b.putInt("index_jump", 3);
					ChangeViewUtil.change(AddCommentActivity.this,
							LoginActivity.class, b);
				} else {
					// Rating is checked before text, so an unrated, empty form reports only the
					// missing rating.
					if (commentStar.getRating() == 0) {
						DialogUtil.showMsg(getParent(), "请选择评分");
					} else if (StringUtil.isNull(txtCommentContent.getText())) {
						DialogUtil.showMsg(getParent(), "请填写您的评论!");
					} else {
						new SubmitCommentTask().execute();
					}
				}

			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key trigger back() once, and returning true consumes
		// the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		Bundle b = new Bundle();
		b.putString("id", id);
		// index_jump 1 returns to the privilege details and 2 to the pager, with the id. Any other
		// value, including the default 0 when the extra is absent, goes to ProductDetails without it.
		if(index_jump == 1){
			// 详情界面打开评论时保留了下来：回到它并让它重新加载
			ChangeViewUtil.change(this, PrivilegeDetailsActivity.class,
					new Intent(this, PrivilegeDetailsActivity.class).putExtras(b).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} else if (index_jump == 2) {
			ChangeViewUtil.change(this, ProductDetailsActivity.class, b);
		} else {
			ChangeViewUtil.change(this,
					ProductDetails.class);
		}
	}

	/**
	 * Supplies 15 fixed quick-comment phrases; each position doubles as the item id.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<String> list = new ArrayList<String>();

		public GridViewAdapter() {
			list.add("太喜欢了");
			list.add("东西还不错");
			list.add("东西不咋的");
			list.add("便宜又实惠");
			list.add("性价比中等");
			list.add("价格太贵了");
			list.add("环境很舒服");
			list.add("环境一般般");
			list.add("环境很糟糕");
			list.add("服务很周到");
			list.add("服务待提高");
			list.add("服务很差劲");
			list.add("下次还光顾");
			list.add("整体感觉一般");
			list.add("质量太差了");
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button btn;
			// A recycled button already has the activity as its click listener from when it was
			// created, so only its text is replaced.
			if (convertView == null) {
				btn = new Button(AddCommentActivity.this);
				btn.setText(getItem(position));
				btn.setOnClickListener(AddCommentActivity.this);
			} else {
				btn = (Button) convertView;
				btn.setText(getItem(position));
			}
			return btn;
		}
	}

	@Override
	public void onClick(View v) {
		// The cast holds because the activity is registered only on the grid buttons; the back and
		// submit buttons have their own listeners. Starting empty, tapping positions 0 then 1
		// gives "太喜欢了", then "太喜欢了,东西还不错".
		Button b = (Button) v;
		if (StringUtil.isNull(txtCommentContent.getText() + ""))
			txtCommentContent.setText(b.getText());
		else
			txtCommentContent.setText(txtCommentContent.getText() + ","
					+ b.getText());
	}

	/**
	 * 发表评论
	 */
	class SubmitCommentTask extends AsyncTask<String, String, String> {
		// 对话框等待
				CustomProgressDialog mpDialog;
				private String pMsg = "数据加载中,请稍候!";
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("productId", id);
			paramsMap.put("token", ConfigUtils.getString(getBaseContext(),"USER_TOKEN"));
			// The rating is truncated to an int, so 3.5 stars is sent as "3".
			paramsMap.put("star", (int) commentStar.getRating()+"");
			paramsMap.put("content", txtCommentContent.getText().toString());
			// Posts productId, token, star and content; the returned string is parsed in
			// onPostExecute.
			return NetworkUtil
					.post("json!addComment.action", paramsMap, getParent());
		}
		
		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(AddCommentActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			// The dialog is shown before the background work starts and is dismissed in
			// onPostExecute once a result arrives.
			mpDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			boolean success = false;
			String msg = null;
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Only an "__ok" key counts as success, and it is checked first, so a reply
				// holding both keys is treated as success. A reply that is not valid JSON falls
				// back to the generic failure message.
				if (jsonObj.has("__ok")) {
					success = true;
					msg = jsonObj.getString("__ok");
				} else if (jsonObj.has("__error")) {
					msg = jsonObj.getString("__error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = "评论发表失败";
			}
			mpDialog.dismiss();
			if (success) {
				Toast.makeText(AddCommentActivity.this, msg,
						Toast.LENGTH_LONG).show();
				// The desktop handler gets DESTROY_ACTIVITY_PRODUCT before back() switches this screen away, and
				// only on success.
				DesktopActivity.handler.sendEmptyMessage(Globle.DESTROY_ACTIVITY_PRODUCT);
				back();
			} else {
				DialogUtil.showMsg(getParent(), msg);
			}
			super.onPostExecute(result);
		}
	}
}

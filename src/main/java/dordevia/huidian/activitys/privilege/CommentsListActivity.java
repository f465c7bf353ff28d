/*
 * Shows the comments on one product and lets the user add one or go back. onCreate reads the
 * product id and an index_jump code from the extras, then InitDataTask fetches the comments with
 * the stored user token and parses them into a CommentsAdapter. A progress update shows either the
 * publish button or the "already" text. Publishing forwards both values to AddCommentActivity, and
 * going back picks the details screen from index_jump.
 */
package dordevia.huidian.activitys.privilege;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.CommentsAdapter;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONException;

/**
 *	评论列表
 *	步骤：1、获取数据，2、已添加评论，3、未有评论
 * 
 */
public class CommentsListActivity extends ListActivity {

	Button btnBack;
	Button btnPublishComments;
	TextView txtAlready;

	/**
	 * Product id from the "id" extra. It is used for the fetch and passed on to both the
	 * add-comment and the details screens.
	 */
	String id;
	/**
	 * A value of 1 returns to PrivilegeDetailsActivity, 2 to the pager ProductDetailsActivity;
	 * anything else, including a missing extra (0), returns to ProductDetails.
	 */
	private int index_jump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_privilege_comments_layout);
		
		// Views are bound first because initEvents and the loading task both use them.
		initView();
		initEvents();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {

		// 接收数据；
		Bundle bundle = getIntent().getExtras();
		// 获取id
		id = bundle.getString("id");
		// 区分返回的详情页面
		index_jump = bundle.getInt("index_jump");

		// 获取数据
		new InitDataTask().execute(id);

	}

	private void initEvents() {

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}

		});

		btnPublishComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				// index_jump is forwarded so that the add-comment screen receives the same return
				// target as this list.
				bundle.putInt("index_jump", index_jump);
				ChangeViewUtil.change(CommentsListActivity.this, AddCommentActivity.class, bundle);
			}
		});
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPublishComments = (Button) findViewById(R.id.btnPublishComments);
		txtAlready=(TextView) findViewById(R.id.txtAlready);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the first back-key event calls back(); repeats and other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	private void back() {

		Bundle bundle = new Bundle();
		bundle.putString("id", id);

		// Only the details and the pager receive the id; ProductDetails is opened without a
		// bundle.
		if (index_jump==1) {
			ChangeViewUtil.change(CommentsListActivity.this, PrivilegeDetailsActivity.class, bundle);
		} else if (index_jump == 2) {
			ChangeViewUtil.change(CommentsListActivity.this, ProductDetailsActivity.class, bundle);
		} else {
			ChangeViewUtil.change(CommentsListActivity.this, ProductDetails.class);
		}
	}

	// 获取评论数据
	class InitDataTask extends AsyncTask<String, String, CommentsAdapter> {

		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;
		boolean showImg = false;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(CommentsListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			// 显示
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected CommentsAdapter doInBackground(String... params) {

			// 获取id参数
			String productId = params[0];

			// The stored user token is appended to the query after the product id.
			String json = NetworkUtil.get("json!getComments.action", "productId="+productId+"&token="+dordevia.huidian.common.ConfigUtils.getString(CommentsListActivity.this, "USER_TOKEN"), CommentsListActivity.this.getParent());

			// 创建数据适配器，转换数据处理中心
			CommentsAdapter adapter = new CommentsAdapter();

			try {
				// processJson fills the adapter and returns a flag string. If it throws a
				// JSONException, no progress update is sent and neither view's visibility changes,
				// but the adapter is still returned.
				String duplicated = adapter.processJson(json);

				publishProgress("updateView", duplicated);
				
			} catch (JSONException e) {

				e.printStackTrace();
			}
		
			return adapter;
		}

		@Override
		protected void onPostExecute(CommentsAdapter adapter) {

			// The adapter is attached even when parsing failed, and the dialog is dismissed only
			// after that.
			setListAdapter(adapter);
			mpDialog.dismiss();
			super.onPostExecute(adapter);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			
	
			if ("updateView".equals(values[0])) {
				// A flag of "0" shows the publish button; any other value shows the "already" text
				// instead.
				if ("0".equals(values[1])) {
					btnPublishComments.setVisibility(View.VISIBLE);
				}else{
					txtAlready.setVisibility(View.VISIBLE);
				} 

			}

			super.onProgressUpdate(values);
		}

	}
}

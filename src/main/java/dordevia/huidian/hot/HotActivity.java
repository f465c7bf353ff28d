/*
 * Shows hot products as a two-column image grid loaded from the server, and opens product details
 * when a cell is tapped. onCreate builds the views, wires the clicks, sizes the adapter and starts
 * InitDataTask. That task's onPostExecute refills the shared list and notifies the adapter on the
 * UI thread. The static handler lets another screen ask this one to redraw its grid. Back, from
 * the button or the key, returns to the list screen named in the intent extra
 * Globle.BACK_FIRST_CLASS.
 */
package dordevia.huidian.hot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.adapter.HotAdapter;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.HotProduct;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门：热门产品图片网格，点击进入产品详情
 */
public class HotActivity extends Activity {

	/**
	 * 产品详情返回时发消息刷新网格
	 */
	public static Handler handler;

	Button btnBack;
	GridView gridView;
	HotAdapter adapter;
	/**
	 * Backing list shared by reference with HotAdapter; only InitDataTask changes it, so clearing
	 * and refilling it and then notifying the adapter updates the grid in place.
	 */
	List<HotProduct> list = new ArrayList<HotProduct>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_layout);
		initView();
		initEvents();
		initData();
		// Assigned after initData, so nothing can post to this screen before its views and adapter
		// exist; each new instance replaces the previous static reference.
		handler = new MyHandler();
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only redraws from the current list; the message content is ignored and nothing is
			// fetched again.
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		gridView = (GridView) findViewById(R.id.hotGrid);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// position indexes list directly, which holds because the adapter renders this
				// same list in the same order.
				b.putString("productId", list.get(position).getProductId());
				// 带IsHot，产品详情返回时回到热门
				b.putString("IsHot", "true");
				b.putBoolean("isDestroy", false);
				ChangeViewUtil.change(HotActivity.this, ProductDetails.class, b);
			}
		});
	}

	private void initData() {
		// 两列，每格宽为屏幕的一半，高为宽的一半
		int width = getWindowManager().getDefaultDisplay().getWidth() / 2;
		// For example, a 720-pixel-wide screen gives cells 360 wide and 180 high.
		adapter = new HotAdapter(list, gridView, width, width / 2);
		gridView.setAdapter(adapter);
		new InitDataTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled here; auto-repeats with a nonzero
		// repeat count fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回到打开热门的列表：会员卡或商讯优惠
	private void back() {
		// Compares class names as strings; a missing extra gives null, which matches nothing, so
		// the default target is ShangXunActivity1.
		if (ShangXunActivity.class.getName().equals(getIntent().getStringExtra(Globle.BACK_FIRST_CLASS))) {
			ChangeViewUtil.change(this, ShangXunActivity.class);
		} else {
			ChangeViewUtil.change(this, ShangXunActivity1.class);
		}
	}

	class InitDataTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			// A task runs only once, so each new InitDataTask creates its own dialog here.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(HotActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and returns the raw response body, which onPostExecute parses
			// as a JSON array.
			return NetworkUtil.get("jsonHot!findAll.action", HotActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// [{"productId":..,"imageUrl":..},...]
				JSONArray jsonArray = new JSONArray(result);
				// Cleared only after the body parsed as an array, so a malformed response keeps
				// the previous items; if a later item lacks productId or imageUrl, getString
				// throws and the items added so far remain.
				list.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					list.add(new HotProduct(obj.getString("productId"), obj.getString("imageUrl")));
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(HotActivity.this, "数据加载失败,请稍后重试!");
			} finally {
				// Dismissed in finally, so the spinner closes on success and on failure alike.
				mpDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}

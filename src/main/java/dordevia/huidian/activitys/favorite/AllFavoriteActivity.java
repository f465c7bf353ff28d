/*
 * Shows the signed-in user's favorites list and keeps a serialized copy of it as an offline cache.
 * Each time the screen resumes, it checks the network first. With a network and no token it offers
 * a login prompt; with a token it calls initData, which either reads the cache or installs an
 * empty adapter and starts RefreshDataTask. Without a network it reads the cache directly.
 * RefreshDataTask fetches the list, fills the adapter, rewrites the cache file and clears
 * AUTO_LOAD_DATA, so later resumes can use the cache. Tapping a row passes that Product to
 * FavoriteDetailsActivity.
 */
package dordevia.huidian.activitys.favorite;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.adapter.FavoriteAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.SMSUtil;
import dordevia.huidian.common.SerizlizationUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Product;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有收藏页面.
 */
public class AllFavoriteActivity extends ListActivity {

	/**
	 * 是否需要自动进入页面加载数据
	 */
	public static boolean AUTO_LOAD_DATA = true;
	/**
	 * Replaced by a new FavoriteAdapter in every initData or loadCache call, so old rows never
	 * carry over; onPostExecute and the item click listener read whichever one is current.
	 */
	private FavoriteAdapter adapter;
	private Button btnInvite;
	private Button btnRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_all_layout);
		initView();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An empty or missing token is treated as not logged in, and no request is made.
		String token = ConfigUtils.getString(getBaseContext(), "USER_TOKEN");

		boolean hasNet = NetworkUtil.hasAvailableNetwork(this);
		if (hasNet) {
			if (StringUtil.isNull(token)) {
				// The confirm is shown on the hosting parent activity; the positive button opens
				// LoginActivity with EXTRA_LOGIN_ISBACK set to true, and the negative button
				// leaves the list untouched.
				DialogUtil.showConfirm(getParent(), "亲,您还没有登录,点击登录或注册?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						L.d("收藏页面初始化", "没登陆");
						Bundle b = new Bundle();
						b.putBoolean("EXTRA_LOGIN_ISBACK", true);
						ForwardUtil.forward(AllFavoriteActivity.this, LoginActivity.class, b);
						L.d("收藏页面初始化", "跳转到登录页面");
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else {
				initData();
			}
		} else {
			// Offline, the cache is read whatever the AUTO_LOAD_DATA flags say; a missing or
			// unreadable file ends in the toast.
			try {
				loadCache();
			} catch (Exception e) {
				ToastUtil.show(getParent(), "加载本地缓存失败!");
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		btnInvite = (Button) findViewById(R.id.btnInvite);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
	}

	private void initEvents() {

		// 邀请好友
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SMSUtil.inviteFriend(AllFavoriteActivity.this);
			}
		});

		// 刷新按钮
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual refresh ignores AUTO_LOAD_DATA and always refetches; doInBackground
				// reads no params, so an empty array is passed.
				new RefreshDataTask().execute(new String[0]);
			}
		});

		// ListView点击事件,进入详细页面
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 防止位置超出列表范围
				if (adapter.getCount() > position) {
					Product p = adapter.getItem(position);
					Bundle b = new Bundle();
					b.putSerializable("product", p);
					ForwardUtil.forward(AllFavoriteActivity.this, FavoriteDetailsActivity.class, b);
				}
			}
		});
	}

	private void initData() {
		try {
			// 进入页面是否要进入页面自动执行刷新
			if (!AUTO_LOAD_DATA && !MainActivity.AUTO_LOAD_DATA && Constant.FAVORITE_SERIALIZATION_FILE.exists()) {
				loadCache();
			} else {

				// 初始化适配器
				adapter = new FavoriteAdapter();
				setListAdapter(adapter);

				// 有网络情况下
				if (NetworkUtil.hasAvailableNetwork(this)) {
					// 加载网络数据
					new RefreshDataTask().execute(new String[0]);
				}

			}
		} catch (IOException e) {
			// Failures are only logged; because loadCache installs its adapter before reading, the
			// list stays empty.
			L.e("加载收藏缓存数据:", e.getMessage());
		} catch (ClassNotFoundException e) {
			L.e("加载收藏缓存数据:", e.getMessage());
		}
	}

	/**
	 * The adapter is set before deserializing, so a failed read shows an empty list rather than
	 * stale rows; the file must hold the List<Product> written by RefreshDataTask.
	 */
	protected void loadCache() throws IOException, ClassNotFoundException {
		// 初始化适配器
		adapter = new FavoriteAdapter();
		setListAdapter(adapter);

		// 反序列化
		@SuppressWarnings("unchecked")
		List<Product> list = (List<Product>) SerizlizationUtil
				.unSerializable(Constant.FAVORITE_SERIALIZATION_FILE);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and asks whether to quit; confirming finishes the screen and then
		// ends the whole process with System.exit.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			DialogUtil.showConfirm(getParent(), "亲，要退出惠点了吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					System.exit(0);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 异步加载所有收藏
	 */
	class RefreshDataTask extends AsyncTask<String, String, String> {

		/**
		 * Each refresh click creates a new task, so each run builds and shows its own dialog.
		 */
		CustomProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		@Override
		protected void onPreExecute() {
			// 隐藏原始数据
			getListView().setVisibility(View.GONE);

			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(AllFavoriteActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			StringBuffer sb = new StringBuffer();
			sb.append("token=" + ConfigUtils.getString(AllFavoriteActivity.this, "USER_TOKEN"));
			sb.append("&showImg=true");

			// Returns the raw response body; the request runs off the UI thread.
			return NetworkUtil.get("jsonProduct!getMyFavor.action", sb.toString(),
					AllFavoriteActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				L.d("收藏数据", result);
				// Expected shape is an array whose elements each wrap the item under "product".
				// Anything else drops into the JSONException branch.
				// 没有回复(null)时同无法解析的回复一样处理
				JSONArray jsonProducts = new JSONArray(String.valueOf(result));
				// 解析 JSON
				List<Product> products = new ArrayList<Product>();

				for (int i = 0; i < jsonProducts.length(); i++) {
					// Every element must be an object holding a "product" object; one malformed
					// element aborts the whole parse, and no rows are applied.
					JSONObject jsonProduct = jsonProducts.getJSONObject(i).getJSONObject("product");
					products.add(new Product(jsonProduct));
				}
				adapter.setList(products);
				adapter.notifyDataSetChanged();

				// 设置收藏TAB标签头的标题
				TabWidget wg = MainTabsActivity.tabHost.getTabWidget();
				// Resets the text of the tab widget's fourth child; this relies on
				// MainTabsActivity.tabHost already being set.
				TextView tv = (TextView) wg.getChildAt(3).findViewById(R.id.tab_textview_title);
				tv.setText("收藏");

				// 缓存起来
				SerizlizationUtil.serializable(products, Constant.FAVORITE_SERIALIZATION_FILE);

				// 关闭自动刷新开关
				AllFavoriteActivity.AUTO_LOAD_DATA = false;

			} catch (JSONException e) {
				try {
					// A reply that is not an array is retried as an object. A "__error" value is
					// toasted, an object without that key shows nothing, and text that parses as
					// neither gets the generic toast.
					JSONObject jsonError = new JSONObject(String.valueOf(result));
					if (jsonError.has("__error")) {
						ToastUtil.show(AllFavoriteActivity.this, jsonError.getString("__error"));
					}
				} catch (JSONException e1) {
					ToastUtil.show(AllFavoriteActivity.this, "刷新收藏数据失败!");
					L.e("刷新收藏数据失败", e.getMessage());
				}
			} catch (IOException e) {
				ToastUtil.show(AllFavoriteActivity.this, "刷新收藏数据失败!");
				L.e("刷新收藏数据失败", e.getMessage());
			} finally {
				// 显示加载好的数据
				getListView().setVisibility(View.VISIBLE);
				mpDialog.dismiss();
			}

			super.onPostExecute(result);
		}
	}
}

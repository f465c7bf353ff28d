/*
 * Lists the user's stores fetched from the server, with a footer row that reloads, an add button,
 * and a tap on a row that opens CompanyDetailsActivity. Each load builds a "token=..." query from
 * the stored USER_TOKEN and runs a new InitDataTask. The task hides the list and shows a dialog,
 * then requests json!getMyStore.action off the main thread. Afterwards it hands the "companies"
 * array to the adapter or shows the server's "__error" text. onResume starts a load whenever the
 * static AUTO_LOAD_DATA flag is true.
 */
package dordevia.huidian.activitys.buss;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.MyStoreAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyListActivity extends ListActivity {
	Button btnAdd;
	Button btnBack;
	MyStoreAdapter adapter;
	TextView loadMoreButton;
	ProgressBar loadMoreProgressBar;
	View loadMoreView;
	/**
	 * Shared by every instance. When false, returning to this screen keeps the rows already in the
	 * adapter instead of reloading.
	 */
	public static boolean AUTO_LOAD_DATA = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Start time; the milliseconds spent on setup are passed to L.d at the end of onCreate.
		long s = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystore_list_layout);
		initView();
		initEvents();
		initData();
		onResume();
		L.d("privilege.MainActivity", "用时:"+(System.currentTimeMillis()-s));
	}
	
	protected void onResume(){
		if(AUTO_LOAD_DATA){
			initList();
		}
		super.onResume();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		btnAdd = (Button) this.findViewById(R.id.btnAdd);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		loadMoreView = this.getLayoutInflater().inflate(R.layout.load_more_view, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.load_more_button);
		loadMoreButton.setText("刷新数据");
		// Older ListView versions accept footers only before an adapter is set, and calling
		// initView before initData in onCreate keeps that order. The footer then sits at the
		// position right after the last company.
		getListView().addFooterView(loadMoreView, null, true);
	}

	private void initData() {
		adapter = new MyStoreAdapter();
		this.setListAdapter(adapter);
	}

	/**
	 * 获取列表数据
	 */
	private void initList() {
		String token = ConfigUtils.getString(getBaseContext(), "USER_TOKEN");
		StringBuffer sb = new StringBuffer();
		sb.append("token="+token);
		InitDataTask task = new InitDataTask();
		task.execute(new String[]{sb.toString()});
	}

	/**
	 * 事件初始化
	 */
	private void initEvents() {
	
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeViewUtil.change(CompanyListActivity.this, AddCompanyActivity.class);
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initList();
			}
		});
		
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the footer row: with 3 companies the footer is at position 3, and 3 > 3 is
				// false, so tapping it opens no details.
				if(adapter.getCount() > position){
					Company c = (Company)adapter.getItem(position);
					Bundle b = new Bundle();
					b.putSerializable("c", c);
					ChangeViewUtil.change(CompanyListActivity.this, CompanyDetailsActivity.class,b);
				}
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			back();
			isConsumed = true;
		}
		else{
			isConsumed = super.onKeyDown(keyCode, event);
		}
		
		return isConsumed;
	}

	private void back() {
		ChangeViewUtil.change(this, BussMainActivity.class);
	}
	
	class InitDataTask extends AsyncTask<String, String, String> {

		CustomProgressDialog mpDialog;
		private String pMsg = "商铺信息加载中,请稍候!";

		@Override
		protected void onPreExecute() {
			getListView().setVisibility(View.GONE);

			// initList creates a new task for every load, so each load builds its own dialog here.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(CompanyListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String param = params[0];

			return NetworkUtil.get("json!getMyStore.action",param, CompanyListActivity.this);
		}

		protected void onPostExecute(String result) {

			try {
				// 处理返回的json数据
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.has("companies")) {
					JSONArray companies = jsonObj.getJSONArray("companies");
					adapter.processJson(companies);
				} else {
					String error = jsonObj.getString("__error");
					ToastUtil.show(CompanyListActivity.this, error);
				}

				super.onPostExecute(result);

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(CompanyListActivity.this, "加载商铺信息失败");
				
				this.cancel(true);
			} finally {
				// Runs on success and on failure, so the list reappears and the dialog closes even
				// when parsing failed.
				getListView().setVisibility(View.VISIBLE);
				mpDialog.dismiss();
			}
		}
	}
}

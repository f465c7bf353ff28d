/*
 * Lets the user pick one of their stores before adding a product. It loads the store list once
 * from onCreate through initData, and a tap on a row starts AddProductActivity with that store's
 * id in "companyId". The load builds a "token=..." query from USER_TOKEN and runs a new
 * InitDataTask, which fetches json!getMyStore.action in the background. It then fills the adapter
 * from the "companies" array or shows the "__error" message. The static AUTO_BACK flag is cleared
 * on every create; once it is set, the next resume or regained focus leaves for
 * ProductListActivity.
 */
package dordevia.huidian.activitys.buss;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.MyStoreSelectAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanySelectedActivity extends ListActivity {
	Button btnBack;
	MyStoreSelectAdapter adapter;
	

	/**
	 * Static, so all instances share it; onCreate resets it so that a fresh screen does not leave
	 * at once.
	 */
	public static boolean AUTO_BACK = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long s = System.currentTimeMillis();
		setContentView(R.layout.activity_company_select_layout);
		AUTO_BACK = false;
		initView();
		initEvents();
		initData();
		onResume();
		L.d("privilege.MainActivity", "用时:"+(System.currentTimeMillis()-s));
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		
	}

	private void initData() {
		adapter = new MyStoreSelectAdapter();
		this.setListAdapter(adapter);
		initList();
	}
	
	protected void onResume(){
		if(AUTO_BACK){
			back();
		}
		super.onResume();
	}

	// 发布产品的界面关闭后回到这里时DesktopActivity不会调用onResume，但窗口会重新获得焦点
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only regaining focus counts; losing focus when the product screen opens never calls
		// back().
		if (hasFocus && AUTO_BACK) {
			back();
		}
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
		
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the adapter count are ignored, so only real store rows lead
				// to a product screen.
				if(adapter.getCount() > position){
					Company c = (Company)adapter.getItem(position);
					Bundle b = new Bundle();
					b.putString("companyId", c.getId());
					// startActivity without finish() leaves this activity underneath. When the
					// product screen closes, onResume or onWindowFocusChanged can then see
					// AUTO_BACK.
					Intent i = new Intent(CompanySelectedActivity.this,AddProductActivity.class);
					i.putExtras(b);
					startActivity(i);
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
		ChangeViewUtil.change(this, ProductListActivity.class);
	}
	
	class InitDataTask extends AsyncTask<String, String, String> {

		CustomProgressDialog mpDialog;
		private String pMsg = "商铺信息加载中,请稍候!";

		@Override
		protected void onPreExecute() {
			getListView().setVisibility(View.GONE);

			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(CompanySelectedActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String param = params[0];

			return NetworkUtil.get("json!getMyStore.action",param, CompanySelectedActivity.this);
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
					ToastUtil.show(CompanySelectedActivity.this, error);
				}

				super.onPostExecute(result);

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(CompanySelectedActivity.this, "加载商铺信息失败");
				
				this.cancel(true);
			} finally {
				// Runs on every outcome, so the hidden list always comes back and the dialog is
				// closed.
				getListView().setVisibility(View.VISIBLE);
				mpDialog.dismiss();
			}
		}
	}
}

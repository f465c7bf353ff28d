/*
 * Shows the signed-in user's products in a list loaded from the server, with a footer row that
 * reloads the list and row taps that open a product's details screen. Each load runs an
 * InitDataTask. The task hides the list and shows a progress dialog. It requests
 * json!getMyProducts.action with the saved token, then hands the "companies" array to the adapter
 * or shows the "__error" text as a toast. The back key and the back button both go to
 * BussMainActivity.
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
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.adapter.MyProductAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Product;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends ListActivity {
	/**
	 * Static, so every instance shares it for as long as the process lives. It is cleared after
	 * the first response that parses, whether that response holds data or an error; after that,
	 * onResume stops reloading and only onCreate and the footer start loads.
	 */
	public static boolean AUTO_LOAD_DATA = true;
	View loadMoreView;
	Button btnAdd, btnBack;
	MyProductAdapter adapter = new MyProductAdapter();
	TextView loadMoreButton;
	ProgressBar loadMoreProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time, so the log line below reports how many milliseconds creation took.
		long s = System.currentTimeMillis();
		setContentView(R.layout.activity_myproduct_list_layout);
		// initView must come first, because initEvents attaches listeners to the views it finds.
		// The footer it adds must also be in place before initData sets the adapter.
		initView();
		initEvents();
		initData();
		// DesktopActivity不调用所嵌界面的onResume，离开时又销毁本界面：每次创建都加载
		initList();
		L.d("privilege.MainActivity", "用时:"
				+ (System.currentTimeMillis() - s));
	}

	private void initView() {
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnBack = (Button) findViewById(R.id.btnBack);

		loadMoreView = getLayoutInflater()
				.inflate(R.layout.load_more_view, null);
		
		loadMoreButton = (TextView) loadMoreView
				.findViewById(R.id.load_more_button);
		loadMoreButton.setText("刷新数据");
		// Passing true makes the footer selectable, so its button can receive clicks. Null extra
		// data means the footer is no adapter item.
		getListView().addFooterView(loadMoreView,null, true);

	}

	private void initData() {
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		if (AUTO_LOAD_DATA) {
			initList();
		}
		super.onResume();
	}

	private void initList() {
		// Builds the query as token=<saved USER_TOKEN>&showImg=true. Each call starts a fresh
		// task, and that task fills the adapter in onPostExecute.
		String token = ConfigUtils.getString(getBaseContext(), "USER_TOKEN");
		StringBuffer sb = new StringBuffer();
		sb.append("token=" + token);
		sb.append("&showImg=true");
		new InitDataTask().execute(sb.toString());
	}

	private void initEvents() {

		btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		btnAdd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ChangeViewUtil.change(ProductListActivity.this,
						CompanySelectedActivity.class);
			}
		});

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				initList();
			}
		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position adapter.getCount(), so this check keeps footer taps
				// out; those are handled by loadMoreButton. Example: with 3 products, positions
				// 0–2 are rows and 3 is the footer.
				if (adapter.getCount() > position) {
					Object item = adapter.getItem(position);
					if (item instanceof Product) {
						Product p = (Product) item;
						Bundle b = new Bundle();
						// The details screen receives the product id under "id" and index_jump 2.
						b.putSerializable("id", p.getId());
						b.putInt("index_jump", 2);
						ChangeViewUtil.change(ProductListActivity.this,
								PrivilegeDetailsActivity.class, b);
					}
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed. Auto-repeats of a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		ChangeViewUtil.change(ProductListActivity.this, BussMainActivity.class);
	}

	class InitDataTask extends AsyncTask<String, String, String> {
		private String pMsg = "产品信息加载中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			getListView().setVisibility(View.GONE);
			// The dialog is created once per task instance, and initList makes a new task each
			// time, so every load builds its own dialog.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(ProductListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String param = params[0];
			return NetworkUtil.get("json!getMyProducts.action", param, ProductListActivity.this);
		}

		protected void onPostExecute(String result) {
			try {
				// A response that is not a JSON object throws here and lands in the catch with a
				// generic toast.
				JSONObject jsonObj = new JSONObject(result);
				if(jsonObj.has("companies")){
					JSONArray companies = jsonObj.getJSONArray("companies");
					adapter.processJson(companies);
				}else{
					// getString throws when "__error" is also absent. That case falls through to
					// the catch below as well.
					String error = jsonObj.getString("__error");
					ToastUtil.show(ProductListActivity.this, error);
				}
				AUTO_LOAD_DATA = false;
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(ProductListActivity.this, "加载产品信息失败");
				cancel(true);
			} finally {
				// Runs on success and on failure, so the list always reappears and the dialog is
				// closed.
				getListView().setVisibility(View.VISIBLE);
				mpDialog.dismiss();
			}
		}
	}
}

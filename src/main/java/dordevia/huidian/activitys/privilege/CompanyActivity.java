/*
 * Lists the products of one company handed over by CompaniesActivity, in the brand (1) or market
 * (2) mode saved under COMPANY_TYPE. onCreate reads the mode, takes the company from the launching
 * Intent, binds a new adapter and starts InitDataTask. The task fetches that company's product
 * JSON off the UI thread and stores it in Cache under the mode's key, then fills the list and the
 * info line. Tapping a product opens the mode's detail screen unless the company's products need
 * printing, and back returns to CompaniesActivity.
 */
package dordevia.huidian.activitys.privilege;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.BrandProductAdapter;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.domain.Company;

import java.io.Serializable;

import org.json.JSONException;

public class CompanyActivity extends ListActivity {
	/**
	 * Cache keys for the raw product JSON of the last company loaded in each mode; doInBackground
	 * writes them and the cached branch of onCreate reads them.
	 */
	public static final String CACHE_COMPANY_BRAND = "CACHE_COMPANY_BRAND";
	public static final String CACHE_COMPANY_MARKET = "CACHE_COMPANY_MARKET";

	TextView title_text;
	TextView infoText;
	TextView noneText;
	Button btnBack;
	TextView loadMoreButton;
	View loadMoreView;
	ProgressBar loadBar;
	BrandProductAdapter adapter;
	Bundle bundle;
	private Company company;
	private Long companyType;

	/**
	 * Set only by getInfo, for a mode 1 company that has products and needs printing; while it is
	 * true, item taps show a hint instead of opening details.
	 */
	private Boolean needPrint = false;
	private Boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_company);

		companyType = ConfigUtils.getLong(this.getBaseContext(),
				"COMPANY_TYPE");

		// Order matters: receiveData and initView must run before initData, which writes the
		// company's name into the title view.
		receiveData();
		initView();
		initEvents();
		initData();

		try {
			if (isFirst)
				isFirst = false;
			else {
				String json = "";

				if (companyType == 1) {
					json = (String) Cache.get(CACHE_COMPANY_BRAND);
				} else if (companyType == 2) {
					json = (String) Cache.get(CACHE_COMPANY_MARKET);
				}

				loadDataFromJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();

			Toast.makeText(this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void receiveData() {
		bundle = this.getIntent().getExtras();
		// Requires the Intent extras to hold a Serializable Company under "company", as the grid
		// tap in CompaniesActivity supplies.
		company = (Company) bundle.getSerializable("company");
	}

	private void initView() {
		title_text = (TextView) this.findViewById(R.id.title_text);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		infoText = (TextView) this.findViewById(R.id.info);
		noneText = (TextView) this.findViewById(R.id.noneText);

		loadBar = (ProgressBar) this.findViewById(R.id.loadBar);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				if (needPrint) {
					Toast.makeText(CompanyActivity.this,
							"需打印使用，建议从示例网打印获取", 2000).show();
				} else {
					Bundle b = new Bundle();
					b.putSerializable("product",
							(Serializable) adapter.getItem(position));
					b.putSerializable("company", company);
					// 保留本界面：详情界面返回时回到这里（重建时没有company）
					b.putBoolean("isDestroy", false);

					if (companyType == 1) {
						ChangeViewUtil.change(CompanyActivity.this,
								BrandProductDetailsActivity.class, b);
					} else if (companyType == 2) {
						ChangeViewUtil.change(CompanyActivity.this,
								MarketProductDetailsActivity.class, b);
					}
				}
			}
		});
	}

	private void initData() {
		title_text.setText(company.getCompanyName());

		loadPrivilege();
	}

	private void loadPrivilege() {
		// A fresh adapter built for the current mode is bound before the task starts, and the task
		// fills it asynchronously.
		adapter = new BrandProductAdapter(this, companyType);
		setListAdapter(adapter);

		new InitDataTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			b = true;
			back();
		} else {

			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Back opens CompaniesActivity through ChangeViewUtil rather than finishing this one.
	 */
	private void back() {
		
		ChangeViewUtil.change(this,
				CompaniesActivity.class);
	}

	/**
	 * Must be called after the list is filled, since the mode 1 branch decides by the adapter's
	 * count: no products shows the none text and returns "", otherwise the hint follows
	 * company.getNeedPrint(); mode 2 returns the company name followed by 的活动信息.
	 */
	private String getInfo() {
		String info = "";

		if (companyType == 1) {
			if (adapter.getCount() == 0) {
				noneText.setVisibility(View.VISIBLE);
				noneText.setText("未发现相关信息");
			} else {
				if (company.getNeedPrint()) {
					info = "需要打印使用,建议从示例网打印获取";
					needPrint = true;
				} else {
					info = "优惠券展示即可使用";
				}
			}

		} else if (companyType == 2) {
			info = company.getCompanyName() + "的活动信息";
		}

		return info;
	}

	private void loadDataFromJson(String json) throws JSONException {
		adapter.getList().clear();
		setListAdapter(adapter);
		// A JSONException from processJson reaches the caller after the old entries have already
		// been cleared.
		adapter.processJson(json);
	}

	class InitDataTask extends AsyncTask<String, String, String> {

		public InitDataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = new String();

			if (companyType == 1) {
				json = NetworkUtil.get(
						"jsonChain!productsByCompanyId.action?companyId="
						+ company.getId(), CompanyActivity.this);
				// The put happens on the background thread before any parsing, so the response is
				// stored even if onPostExecute later fails to parse it.
				Cache.put(CACHE_COMPANY_BRAND, json);
			} else if (companyType == 2) {
				json = NetworkUtil.get(
						"jsonCompany!productsByCompany.action?company.id="
						+ company.getId(), CompanyActivity.this);
				Cache.put(CACHE_COMPANY_MARKET, json);
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A parse failure skips the lines below, so the load bar stays visible and neither
				// the info nor the none text is set; only the toast appears.
				loadDataFromJson(result);
				loadBar.setVisibility(View.GONE);
				infoText.setText(getInfo());
				if (adapter.getCount() == 0) {
					noneText.setVisibility(View.VISIBLE);
					noneText.setText("未发现相关信息");
				}
			} catch (JSONException e) {
				e.printStackTrace();

				Toast.makeText(CompanyActivity.this, "数据加载失败,请点击刷新按钮重新加载!",
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
}

/*
 * Shows a grid of companies for the saved city and filters, in one of two modes read from saved
 * config: brand chains with a goods-type filter (mode 1) or markets with a CBD filter (mode 2).
 * onCreate reads the mode first, because view setup, the title, the filter label and every request
 * branch on it. It then binds an empty adapter and starts InitDataTask. The task downloads the
 * filter tree and the company list off the UI thread, then on the UI thread refreshes the filter
 * spinner, stores the raw company JSON in Cache and refills the grid. Changing a filter or tapping
 * refresh reruns the same task, and tapping a company opens CompanyActivity with it.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.adapter.PrivilegeCompanyAdapter;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Cbd;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.GoodsType;
import dordevia.huidian.widget.ComboCbdView;
import dordevia.huidian.widget.ComboGoodsTypeView;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CompaniesActivity extends Activity {

	TextView titleText;// 标题
	Button btnBack;// 返回
	ImageView refresh;// 刷新
	GridView gridView;

	ComboGoodsTypeView goodstype_spinner;// 二级菜单--品牌分类
	ComboCbdView cbd_spinner;// 二级菜单--商圈

	PrivilegeCompanyAdapter adapter;
	private long companyType = 0;// 1:品牌连锁；2：商圈市场

	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_companies);

		// Must be read before initView, which hides the spinner that does not match the mode; with
		// any value other than 1 or 2 both spinners stay visible and the task makes no request.
		companyType = ConfigUtils.getLong(this.getBaseContext(),
				"COMPANY_TYPE");

		initView();
		initEvent();
		initData();

		if (isFirst)
			isFirst = false;
		else
			initCache();

		changeTitle();

		if (companyType == 1) {
			setGoodsType();
			refreshGoodsType();
		} else if (companyType == 2) {
			setCbdsType();
			refreshCbdsType();
		}
	}

	private void initView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		titleText = (TextView) this.findViewById(R.id.title_text);

		goodstype_spinner = (ComboGoodsTypeView) this
				.findViewById(R.id.goodstype_spinner);
		cbd_spinner = (ComboCbdView) this.findViewById(R.id.cbd_spinner);

		if (companyType == 1) {
			cbd_spinner.setVisibility(View.GONE);
		} else if (companyType == 2) {
			goodstype_spinner.setVisibility(View.GONE);
		}

		refresh = (ImageView) this.findViewById(R.id.refresh);
		gridView = (GridView) this.findViewById(R.id.mainGridView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initEvent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		// The listener ignores the chosen goods type itself, so the new task sees the selection
		// only through the saved ConfigUtils keys it reads.
		goodstype_spinner
				.setOnGoodsTypeSelectedListener(new ComboGoodsTypeView.OnGoodsTypeSelectedListener() {

					@Override
					public void onGoodsTypeSelected(GoodsType goodsType) {
						new InitDataTask().execute();
					}
				});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only positions inside the adapter's current list open a company; any other tap
				// is ignored.
				if (adapter.getCount() > position) {
					Company company = adapter.getList().get(position);
					Bundle b = new Bundle();
					b.putSerializable("company", company);
					b.putBoolean("isDestroy", false);
					ChangeViewUtil.change(CompaniesActivity.this,
							CompanyActivity.class, b);
				}
			}

		});

		cbd_spinner.setOnCbdSelectedListener(new ComboCbdView.OnCbdSelectedListener() {

			@Override
			public void onCbdSelected(Cbd cbd) {
				new InitDataTask().execute();
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new InitDataTask().execute();
			}
		});
	}

	private void initData() {
		adapter = new PrivilegeCompanyAdapter(this);
		gridView.setAdapter(adapter);
		new InitDataTask().execute();
	}

	/**
	 * Refills the grid from the company JSON that onPostExecute stored for the current mode, with
	 * no network call; a null cache entry leaves the grid as it is.
	 */
	private void initCache() {
		try {
			String jsonCache = "";
			if (companyType == 2) {
				jsonCache = (String) Cache.get("COMPANY_MARKET_CACHE");
			} else if (companyType == 1) {
				jsonCache = (String) Cache.get("COMPANY_BRAND_CACHE");
			}

			if (jsonCache != null) {

				adapter.getList().clear();
				// The list is emptied and the adapter rebound first, so no entries from the
				// previous load remain beside the parsed ones.
				gridView.setAdapter(adapter);
				adapter.processJson(jsonCache);
			}

		} catch (JSONException e) {
			e.printStackTrace();

			Toast.makeText(this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void changeTitle() {
		String city = ConfigUtils.getString(this, "CITY_NAME_SELECTED");
		if (!"".equals(city)) {
			setTitle(city);
		}
	}

	/**
	 * Builds "<mode label>-<city>": for mode 1 and city A this is the chainBrand string, a dash,
	 * then A; for any other mode the label is empty, so only "-A" shows.
	 */
	public void setTitle(String city) {
		String title = "";
		if (companyType == 1) {
			title = this.getString(R.string.chainBrand);
		} else if (companyType == 2) {
			title = this.getString(R.string.shops);
		}

		titleText.setText(title + "-" + city);
	}

	/**
	 * Reads the same group list and per-group child map that onPostExecute reads after
	 * JsonProcesser handles the goods-type JSON, so data from an earlier load shows before the
	 * running task finishes.
	 */
	private void refreshGoodsType() {

		// 品牌分类
		List<GoodsType> goodsTypes = (List<GoodsType>) Cache
				.get("CACHE_GOODSTYPE_GROUP_LIST");
		Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache
				.get("CACHE_GOODSTYPE_CHILD_MAP");
		goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes,
				goodsTypesMap);
	}

	private void refreshCbdsType() {
		// 商圈
		List<Cbd> cbds = (List<Cbd>) Cache.get("CACHE_CBD_GROUP_LIST");
		Map<String, List<Cbd>> cbdsMap = (Map<String, List<Cbd>>) Cache
				.get("CACHE_CBD_CHILD_MAP");
		cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);
	}

	/**
	 * Restores the spinner label from the saved selection name; when StringUtil.isNull reports the
	 * name missing, the spinner keeps its own text.
	 */
	private void setGoodsType() {
		String goodsTypeName = ConfigUtils.getString(this,
				"GOODSTYPE_NAME_SELECTED");
		if (!StringUtil.isNull(goodsTypeName))
			goodstype_spinner.setText(goodsTypeName);
	}

	private void setCbdsType() {
		String cbdsTypeName = ConfigUtils.getString(this,
				"CBD_NAME_SELECTED");
		if (!StringUtil.isNull(cbdsTypeName))
			cbd_spinner.setText(cbdsTypeName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the first back event is handled here; key repeats from holding the button, and all
		// other keys, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			b = true;
			back();
		} else {

			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Back never finishes this activity; it only asks the static listener to open, and does
	 * nothing while no listener is set.
	 */
	private void back() {
		if (onOpenListener != null) {
			onOpenListener.open();
		}
	}

	/**
	 * Static, so one listener set from elsewhere serves every instance of this activity.
	 */
	public static FlipperView.OnOpenListener onOpenListener;

	class InitDataTask extends AsyncTask<String, String, String[]> {
		CustomProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		public InitDataTask() {
		}

		@Override
		protected void onPreExecute() {
			// Each load executes a new task object, so mpDialog is always null here and each load
			// gets a fresh dialog, which the user may cancel.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(CompaniesActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Slot 0 gets the CBD JSON in mode 2, slot 1 the goods-type JSON in mode 1, and slot 3
			// the company list in either mode; onPostExecute reads the slots by the same indexes.
			String[] jsonArray = new String[4];

			// The city id is stored under the key "2", which the mode 2 query below reads again
			// rather than reusing cityId.
			String cityId = ConfigUtils.getString(CompaniesActivity.this,
					"2");
			String json;

			if (companyType == 2) {
				// 先更新商圈分组数据
				json = NetworkUtil.get("json!cbd.action",
						"cityId=" + cityId, CompaniesActivity.this, false);
				jsonArray[0] = json;

				// 更新商家数据
				StringBuffer sb = new StringBuffer();
				sb.append("company.city.id="
						+ ConfigUtils.getString(CompaniesActivity.this,
								"2"));
				sb.append("&company.cbdBig.id=");
				String s = ConfigUtils.getString(CompaniesActivity.this,
						"CBD_BIG_ID_SELECTED");
				if (!StringUtil.isNull(s))
					sb.append(s);

				sb.append("&company.cbdSmall.id=");
				s = ConfigUtils.getString(CompaniesActivity.this,
						"CBD_SMALL_ID_SELECTED");
				if (!StringUtil.isNull(s))
					sb.append(s);

				sb.append("&company.goodstypeBig.id=");
				s = ConfigUtils.getString(CompaniesActivity.this,
						"GOODSTYPE_BIG_ID_SELECTED");
				if (!StringUtil.isNull(s))
					sb.append(s);

				sb.append("&company.goodstypeSmall.id=");
				s = ConfigUtils.getString(CompaniesActivity.this,
						"GOODSTYPE_SMALL_ID_SELECTED");
				if (!StringUtil.isNull(s))
					sb.append(s);

				sb.append("&company.companyType=" + companyType);

				jsonArray[3] = NetworkUtil.get(
						"jsonCompany!findCompanies.action", sb.toString(),
						CompaniesActivity.this);
			} else if (companyType == 1) {
				json = NetworkUtil.get("json!goodsType.action",
						CompaniesActivity.this, false);
				jsonArray[1] = json;

				// 按所选分类查询品牌：选了整组（小分类为"-1"）时用大分类
				String typeId = ConfigUtils.getString(CompaniesActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
				if ("-1".equals(typeId))
					typeId = ConfigUtils.getString(CompaniesActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
				// Here the parameters go into the action path itself; e.g. city 10 with small id
				// "-1" and big id 7 requests jsonChain!findCompanies.action?cityId=10&typeId=7.
				jsonArray[3] = NetworkUtil
						.get("jsonChain!findCompanies.action?cityId="
								+ cityId + "&typeId=" + typeId,
								CompaniesActivity.this);
			}

			return jsonArray;

		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (companyType == 2) {
					JsonProcesser.processCbdJson(result[0]);
					List<Cbd> cbds = (List<Cbd>) Cache
							.get("CACHE_CBD_GROUP_LIST");
					Map<String, List<Cbd>> cbdsMap = (Map<String, List<Cbd>>) Cache
							.get("CACHE_CBD_CHILD_MAP");
					cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);

					// The raw company JSON is cached before it is parsed below, so initCache can
					// read it even if processJson then throws.
					Cache.put("COMPANY_MARKET_CACHE", result[3]);
				} else if (companyType == 1) {
					JsonProcesser.processGoodsTypeJson(result[1]);
					List<GoodsType> goodsTypes = (List<GoodsType>) Cache
							.get("CACHE_GOODSTYPE_GROUP_LIST");
					Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache
							.get("CACHE_GOODSTYPE_CHILD_MAP");
					goodstype_spinner.getGoodsTypeAdapter().refresh(
							goodsTypes, goodsTypesMap);
					Cache.put("COMPANY_BRAND_CACHE", result[3]);
				}

				adapter.getList().clear();
				gridView.setAdapter(adapter);
				adapter.processJson(result[3]);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(CompaniesActivity.this, "数据加载失败,请点击刷新按钮重新加载!",
						Toast.LENGTH_LONG).show();

				// 中断异步任务
				this.cancel(true);
			} finally {
				// Runs whether parsing succeeded or failed, so the dialog opened in onPreExecute
				// is closed in both cases.
				mpDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
}

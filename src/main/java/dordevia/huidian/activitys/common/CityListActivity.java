/*
 * Lets the user pick a city in an ActivityCityView, saves the choice, then loads that city's
 * business-district data in the background and switches to MoreActivityGroup. The view reports
 * selections through onCitySelected and loading through beforeLoadData/afterLoadData. The confirm
 * button is shown only while a city is selected, so its click handler can rely on the city field.
 * Back steps up to the view's root level first and leaves the screen only from the root.
 */
package dordevia.huidian.activitys.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.more.MainActivity;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.City;
import dordevia.huidian.widget.ActivityCityView;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONException;

/**
 * 
 * 选择城市
 *
 */
public class CityListActivity extends Activity implements
		ActivityCityView.OnCitySelectedListener, ActivityCityView.OnLoadDataListener {

	ActivityCityView cityView;
	Button btnBack, btnSelected;
	/**
	 * Last city reported by cityView; null when nothing is selected, which also hides btnSelected.
	 */
	City city;
	//城市加载
	View loadCityProgressBar; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_layout);

		initView();
		initEvents();
	}

	private void initEvents() {
		cityView.setOnCitySelectedListener(this);
		cityView.setOnLoadDataListener(this);

		btnBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		btnSelected.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is saved under key "2" and the name under CITY_NAME_SELECTED before the
				// network call, so both are stored even if loading the districts fails afterwards.
				ConfigUtils.put(CityListActivity.this,
						"2", city.getId());
				ConfigUtils.put(CityListActivity.this,
						"CITY_NAME_SELECTED",
						city.getName());
				new LoadCbdTask().execute(city.getId());
			}
		});
	}

	private void initView() {
		cityView = (ActivityCityView) findViewById(R.id.cityView1);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSelected = (Button) findViewById(R.id.btnSelected);
		loadCityProgressBar = findViewById(R.id.load_city_progressBar);
	}

	@Override
	public void onCitySelected(City city) {
		this.city = city;
		// Hiding the button on null keeps the click handler from reading an empty selection.
		if (city == null) {
			btnSelected.setVisibility(View.GONE);
		} else {
			btnSelected.setVisibility(View.VISIBLE);
		}
	}

	private void back() {
		// Back from a nested level of the city list returns to its root; only at the root does it
		// switch away.
		if (!cityView.isRoot()) {
			cityView.backToRoot();
		} else {
			ChangeViewUtil.change(CityListActivity.this,
					MoreActivityGroup.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断触发事件是按键的按下还是弹起，如果是按下
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 拦截返回事件
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeLoadData() {
		loadCityProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterLoadData() {
		loadCityProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 异步加载商圈并转到更多Activity
	 * 
	 */
	class LoadCbdTask extends AsyncTask<String, String, String> {

		private String pMsg = "商圈加载中,请稍候...";
		CustomProgressDialog mpDialog;

		/**
		 * The dialog is created once per task instance and reused if onPreExecute runs again.
		 */
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(CityListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String cityId = params[0];
			return NetworkUtil.get("json!cbd.action", "cityId=" + cityId,
					CityListActivity.this,true);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A JSONException here skips the success toast, the handler message and the view
				// switch, leaving the user on this screen.
				JsonProcesser.processCbdJson(result);
				
				ToastUtil.show(CityListActivity.this, "切换城市成功");
				
				MainActivity.handler.sendEmptyMessage(0);
				
				ChangeViewUtil.change(CityListActivity.this,
						MoreActivityGroup.class);
			} catch (JSONException e) {
				ToastUtil.show(CityListActivity.this, "切换城市失败");
				L.e("切换城市,加载商圈", e.getMessage());
				e.printStackTrace();
			} finally {
				// Dismissed in finally so the dialog closes on both success and failure.
				mpDialog.dismiss();
			}
			super.onPostExecute(result);
		}

	}
}

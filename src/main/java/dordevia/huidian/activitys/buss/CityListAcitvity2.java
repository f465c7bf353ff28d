/*
 * Shows a drill-down city picker (ActivityCityView) and sends the chosen city name, together with
 * the "list" extra this activity was started with, to GuideMapActivity. The picker reports a
 * selection through onCitySelected, which stores the city and shows or hides the confirm button.
 * It reports loading through beforeLoadData and afterLoadData, which show and hide the progress
 * bar. Back, from the button or the key, first returns the picker to its root level and leaves for
 * the map only once it is already there.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.domain.City;
import dordevia.huidian.widget.ActivityCityView;

public class CityListAcitvity2 extends Activity implements ActivityCityView.OnCitySelectedListener,ActivityCityView.OnLoadDataListener {
	ActivityCityView	cityView;
	Button				btnBack;
	Button				btnSelected;
	/**
	 * Last city the picker reported; it becomes null again when the picker reports a cleared
	 * selection.
	 */
	City				city;
	View loadCityProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_layout);
		initView();
		initEvents();
	}

	/**
	 * 事件初始化
	 */
	private void initEvents() {
		cityView.setOnCitySelectedListener(this);
		cityView.setOnLoadDataListener(this);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		btnSelected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The incoming "list" is passed on unchanged, so the activity must be started with
				// extras; otherwise getExtras() returns null and this line throws.
				b.putSerializable("list", getIntent().getExtras().getSerializable("list"));
				// city is non-null here only because onCitySelected hides this button whenever the
				// selection is null.
				b.putString("city", city.getName());
				ChangeViewUtil.change(CityListAcitvity2.this,GuideMapActivity.class,b);
			}
		});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		cityView = (ActivityCityView) findViewById(R.id.cityView1);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSelected = (Button)findViewById(R.id.btnSelected);
		loadCityProgressBar = findViewById(R.id.load_city_progressBar);
	}

	@Override
	public void onCitySelected(City city) {
		this.city = city;
		if(city == null){
			btnSelected.setVisibility(View.GONE);
		}
		else{
			btnSelected.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Only the press (ACTION_DOWN) triggers back(); the matching key-up goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			back();
			isConsumed = true;
		}
		else{
			isConsumed = super.onKeyDown(keyCode, event);
		}
		
		return isConsumed;
	}

	/**
	 * 返回上一级城市列表，已在顶层时返回地图页面
	 */
	private void back() {
		if(!cityView.isRoot()){
			cityView.backToRoot();
		}
		else{
			Bundle b = new Bundle();
			b.putSerializable("list", getIntent().getExtras().getSerializable("list"));
			ChangeViewUtil.change(this, GuideMapActivity.class,b);
		}
	}

	@Override
	public void beforeLoadData() {
		loadCityProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterLoadData() {
		loadCityProgressBar.setVisibility(View.GONE);
	}
}

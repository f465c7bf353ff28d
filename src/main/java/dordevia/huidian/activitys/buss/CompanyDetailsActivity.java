/*
 * Displays one company's name, address, route, phone, contact and introduction, read from the
 * Company that CompanyListActivity puts in the "c" extra when a row is tapped. onCreate binds the
 * views before initData fills them, because initData writes through those fields. Back, by button
 * or key, hands control to CompanyListActivity.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.domain.Company;

public class CompanyDetailsActivity extends Activity {
	Button btnBack;
	TextView companyName;
	TextView companyAddress;
	TextView companyRoute;
	TextView companyTel;
	TextView companyConcat;
	TextView companyIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystore_details_layout);
		initView();
		initEvents();
		initData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		companyName = (TextView) this.findViewById(R.id.txtCompanyNameValue);
		companyAddress = (TextView) this.findViewById(R.id.txtCompanyAddressValue);
		companyRoute = (TextView) this.findViewById(R.id.txtCompanyRouteValue);
		companyTel = (TextView) this.findViewById(R.id.txtCompanyTelValue);
		companyConcat = (TextView) this.findViewById(R.id.txtCompanyConcatValue);
		companyIntro = (TextView) this.findViewById(R.id.txtCompanyIntroValue);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData(){
		// Requires a "c" extra holding a Company. If the extra is missing or holds another type,
		// this line throws before any text is set.
		Company c = (Company)this.getIntent().getExtras().get("c");
		companyName.setText(c.getCompanyName());
		companyAddress.setText(c.getAddress());
		companyRoute.setText(c.getRoute());
		companyTel.setText(c.getTel());
		companyConcat.setText(c.getContract());
		companyIntro.setText(c.getIntro());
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
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// A repeat count of 0 means only the first event of a held Back key acts, so holding the
		// key does not call back() again and again.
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
		ChangeViewUtil.change(this, CompanyListActivity.class);
	}

}

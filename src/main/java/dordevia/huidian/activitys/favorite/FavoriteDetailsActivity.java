/*
 * Shows one favorite coupon, received as the serialized Product stored under the "product" extra.
 * onCreate binds the views, wires the back button, then fills each field from the product, its
 * company and the saved user id. Any exception while filling, such as missing extras or a null
 * company, is logged and toasted; fields after the failing one stay unfilled. Both the back button
 * and the back key return through ForwardUtil.back.
 */
package dordevia.huidian.activitys.favorite;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Product;

/**
 * 收藏详细页面.
 */
public class FavoriteDetailsActivity extends Activity {

	Button btnBack;
	TextView txtProductName;
	TextView txtUserName;
	ImageView imgProduct;
	TextView txtEndTime;
	TextView txtAddress;
	TextView txtCompanyName;
	TextView txtRoute;
	TextView txtTel;
	TextView txtRules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_detail_layout);
		initView();
		initEvents();
		// Must run after initView, because it writes into the fields that initView binds.
		initData();
	}

	private void initData() {
		try {

			Bundle b = getIntent().getExtras();
			Product p = (Product) b.getSerializable("product");

			// 优惠卷名称
			txtProductName.setText(p.getProductName() + "(" + p.getDiscount() + ")");

			// 产品图片
			imgProduct.setImageBitmap(ImageUtils.getBitmap(p.getImageBASE64().getBytes()));

			// 用户帐号
			txtUserName.setText("贵宾账号:" + ConfigUtils.getString(this.getBaseContext(), "USER_ID"));

			// 结束时间
			txtEndTime.setText(p.getEndTimeFormat());

			// 地址
			txtAddress.setText(p.getCompany().getAddress());
			// 商家名称
			txtCompanyName.setText(p.getCompany().getCompanyName());
			// 路线
			txtRoute.setText(p.getCompany().getRoute());
			// 电话
			txtTel.setText(p.getCompany().getTel());

			// 使用规则
			txtRules.setText(StringUtil.isNull(p.getRules()) ? "无" : p.getRules());
		} catch (Exception e) {
			// Only the message is logged; the toast is shown on the hosting parent activity.
			L.e("显示优惠卷:", e.getMessage());
			ToastUtil.show(getParent(), "优惠卷信息有误");
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);

		txtProductName = (TextView) findViewById(R.id.txtProductName);

		txtUserName = (TextView) findViewById(R.id.txtUserName);

		imgProduct = (ImageView) findViewById(R.id.imgProduct);

		txtEndTime = (TextView) findViewById(R.id.txtEndTime);

		txtAddress = (TextView) findViewById(R.id.txtAddress);

		txtCompanyName = (TextView) findViewById(R.id.txtCompanyName);

		txtRoute = (TextView) findViewById(R.id.txtRoute);

		txtTel = (TextView) findViewById(R.id.txtTel);

		txtRules = (TextView) findViewById(R.id.txtRules);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; repeat events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		ForwardUtil.back(this);
	}
}

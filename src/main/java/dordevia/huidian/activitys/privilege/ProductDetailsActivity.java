/*
 * Shows a swipeable pager of discount details for the current filters, opened on the page for the
 * passed id. initData reads the intent extras and starts InitDataTask. The task builds a query
 * from the stored city, area, category and type selections and fetches the JSON; on the UI thread
 * it then builds a new adapter, selects the page for curId and hides the loading view. The static
 * json and curId carry the last response and id across instances, so an open without an id or from
 * the share flow reuses them. Back returns to ShangXunActivity1, and a successful share result
 * sends a count update.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.ProductDetailPagerViewAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.task.ShareCountTask;

import org.json.JSONException;

public class ProductDetailsActivity extends Activity implements OnTabActivityResultListener{
	/**
	 * Compared with requestCode in onTabActivityResult; a share result only counts when it arrives
	 * with this code.
	 */
	int SHARE_REQUEST_CODE = 1087;
	/**
	 * Static, so the last adapter stays reachable; onTabActivityResult reads its productIdList at
	 * the pager's current index.
	 */
	static ProductDetailPagerViewAdapter adapter;
	LinearLayout loadingDiv;
	ViewPager   vPager;
	Button btnBack ;
	public static String curId;
	/**
	 * Static, so it outlives this instance. When fromSinaWeibo is true no request is made and the
	 * last stored json is shown again.
	 */
	private static String json;
	
	private Boolean fromSinaWeibo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_product_details);
		initView();
		initEvent();
		initData();
	}

	private void initView(){
		vPager = (ViewPager)findViewById(R.id.vPager);
		btnBack = (Button) findViewById(R.id.btnBack);
		loadingDiv = (LinearLayout)findViewById(R.id.loadingDiv);
	}
	
	private void initEvent(){
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	private void initData(){
		
		Bundle bundle = getIntent().getExtras();
		// getBoolean gives false when the extra is missing, so an ordinary open fetches fresh
		// data.
		fromSinaWeibo = bundle.getBoolean("flagfromSinaWeibo");
		
		// With an id, curId is replaced and the back button shows the selected city at width 70.
		// Without one, it shows the plain label at width 40.
		if(bundle.containsKey("id")){
			String cityName = ConfigUtils.getString(this, "CITY_NAME_SELECTED");
			btnBack.setText("优惠-"+cityName);
			curId = (String) bundle.getSerializable("id");
			btnBack.setWidth(70);
			new InitDataTask().execute();
		} else{
			btnBack.setWidth(40);
			btnBack.setText("返回");
			// 不带id打开（如登录后返回）：显示上次打开的优惠(curId)
			new InitDataTask().execute();
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = true;
		// The back key always goes to back() and is consumed, so default handling never finishes
		// this activity here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void back(){
		// Switches the group's view back to the list screen and sends an empty message 0 to that
		// class's static handler.
		ChangeViewUtil.change(this, ShangXunActivity1.class);
		ShangXunActivity1.handler.sendEmptyMessage(0);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
	
	class InitDataTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			if(!ProductDetailsActivity.this.fromSinaWeibo){
				StringBuffer sb = new StringBuffer();
				// Each id falls back to 0 when StringUtil.isNull holds for the stored value. With
				// nothing stored the query reads
				// cityId=<stored>&cbdBigId=0&cbdSmallId=0&typeBigId=0&typeSmallId=0&type=<stored>.
				sb.append("cityId="+ ConfigUtils.getString(ProductDetailsActivity.this, "2"));
				String s = ConfigUtils.getString(ProductDetailsActivity.this, "CBD_BIG_ID_SELECTED");
				if(!StringUtil.isNull(s))
					sb.append("&cbdBigId="+s);
				else
					sb.append("&cbdBigId=0");
				s = ConfigUtils.getString(ProductDetailsActivity.this, "CBD_SMALL_ID_SELECTED");
				if(!StringUtil.isNull(s))
					sb.append("&cbdSmallId="+s);
				else
					sb.append("&cbdSmallId=0");
				s = ConfigUtils.getString(ProductDetailsActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
				if(!StringUtil.isNull(s))
					sb.append("&typeBigId="+s);
				else
					sb.append("&typeBigId=0");
				s = ConfigUtils.getString(ProductDetailsActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
				if(!StringUtil.isNull(s))
					sb.append("&typeSmallId="+s);
				else
					sb.append("&typeSmallId=0");
				// The stored long is turned into text before the check. The fallback type 7
				// matches the value that position 0 of the home grid stores.
				s = ConfigUtils.getLong(ProductDetailsActivity.this,"TYPE_SELECTED").toString();
				if(!StringUtil.isNull(s))
					sb.append("&type="+s);
				else
					sb.append("&type=7");
				json = NetworkUtil.get("jsonProduct!lastDiscountIds.action",sb.toString(),ProductDetailsActivity.this);
			}
			// When fromSinaWeibo is true, the previous static json is returned unchanged.
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A new adapter is built for each load and given curId before parsing, so that
				// getPosition can report the page of that id once processJson has run.
				adapter = new ProductDetailPagerViewAdapter(ProductDetailsActivity.this);
				adapter.setCurId(curId);
				vPager.setAdapter(adapter);
				adapter.processJson(result);
				vPager.setCurrentItem(adapter.getPosition());
			} catch (JSONException e) {
				String error = e.getMessage();
				// A JSON parse failure is shown in a dialog on the parent group together with the
				// exception message, and the finally block hides the loading view either way.
				DialogUtil.showMsg(ProductDetailsActivity.this.getParent(), "对不起,未能成功订购优惠\n:"+error);
				e.printStackTrace();
			} finally{
				loadingDiv.setVisibility(LinearLayout.GONE);
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==SHARE_REQUEST_CODE && resultCode==RESULT_OK){
			// The product id is taken from the page shown now, so the count goes to the item on
			// screen when the result arrives.
			new ShareCountTask(this).execute(new String[]{"productId="+adapter.productIdList.get(vPager.getCurrentItem())});
		}
	}
	
}

/*
 * Shows one event's details: onCreate binds the views, reads the "id" and "flag" extras, starts
 * InitDataTask with the id, and wires the back button. The task fetches the event as JSON off the
 * main thread, turns it into a Product, and onPostExecute fills in the name, banner image, time
 * label and intro. Both the back button and the hardware Back key go through back(), which picks
 * the previous screen from the flag.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Product;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: EventDetailsActivity
 * @Description: 活动详情
 */
public class EventDetailsActivity extends Activity {

	ImageView product_image;
	TextView product_name;
	TextView product_intro;
	TextView event_time;
	Button btnBack;
	LinearLayout mLinearLayout;
	private String id;
	private boolean flag_main = false;
	List<Product> list2 = new ArrayList<Product>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details_layout);

		initView();
		initData();
		initEvents();
	}
	

	private void initView() {
		product_name = (TextView) findViewById(R.id.product_name);
		product_image = (ImageView) findViewById(R.id.product_image);
		event_time = (TextView) findViewById(R.id.event_time);
		product_intro = (TextView) findViewById(R.id.product_intro);
		btnBack = (Button) findViewById(R.id.btnBack);
		mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
	}

	private void initData() {
		// getBoolean yields false when "flag" is absent. That is the case when EventsActivity
		// opens this screen, since it only puts "id" and "isDestroy".
		id = getIntent().getExtras().getString("id");
		flag_main = getIntent().getExtras().getBoolean("flag");
		// 使用异步加载方法
		new InitDataTask().execute(id);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * 物理返回键调用返回方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled (repeat count 0), so holding Back calls back() once.
		// Returning true consumes the event, so the default Back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void back() {
		// A true flag returns to ShangXunActivity1. Otherwise it returns to EventsActivity and
		// posts message 0 to its static handler, whose handleMessage calls notifyDataSetChanged on
		// that list's adapter whatever the message code is.
		if(flag_main){
	         ChangeViewUtil.change(this, ShangXunActivity1.class);   
		}else{
	         ChangeViewUtil.change(this, EventsActivity.class);
	         EventsActivity.handler.sendEmptyMessage(0);
		}
	}
	

	class InitDataTask extends AsyncTask<String, String, Product> {

		CustomProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		@Override
		protected void onPreExecute() {
			// 显示加载对话框
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(
						EventDetailsActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Product doInBackground(String... params) {
			// 网络请求数据
			Product product = null;
			String jsonData = null;

			jsonData = NetworkUtil.get("jsonSys!findActiveById.action",
					"activityId=" + params[0], EventDetailsActivity.this);
			// On a JSONException product stays null, and onPostExecute then returns early, leaving
			// the layout's default texts.
			try {
				// 解析成对象
				JSONObject jsonObj = new JSONObject(jsonData);
				product = new Product(jsonObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			mpDialog.dismiss();
			return product;
		}

		@Override
		protected void onPostExecute(Product result) {
			// 解析失败时没有数据可显示
			if (result == null) {
				return;
			}
			product_name.setText(result.getProductName());
			int width = mLinearLayout.getWidth();
			ImageDownloader imageDownloader = new ImageDownloader(EventDetailsActivity.this);
			imageDownloader.setAnim(AnimationUtils.loadAnimation(EventDetailsActivity.this, R.anim.imgfadein));
			// The thumbnail is the container width by half of it, e.g. a layout 720 pixels wide
			// gives 720 x 360.
			imageDownloader.setThumbnail(width, width/2);
			imageDownloader.download(result.getImageUrl(), product_image);
			// When StringUtil.isNull flags the countdown text, the label reads as a plain content
			// heading. Otherwise the remaining time is appended after the label.
			if(StringUtil.isNull(result.getCountDownTimeString())){//活动内容
				event_time.setText("活动内容：");
			}else{
				//设置活动剩余时间
				event_time.setText("活动剩余时间："+result.getCountDownTimeString());
			}
			if (result.getIntro() != null) {
				product_intro.setText(result.getIntro());
			}
			super.onPostExecute(result);
		}
	}
}

/*
 * Shows the home grid of six entries, pairing each tile image with its label by index, and routes
 * a tap to a listing screen after resetting the stored filter selections. onCreate binds the
 * views, attaches the listeners and starts two background tasks. InitAfterDataTask fetches three
 * JSON payloads and hands them to JsonProcesser on the UI thread. onResume rebuilds the grid
 * adapter and the title each time the screen comes back. The back key asks for confirmation before
 * the process is ended.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.activitys.takeout.TakeoutMainActivity;
import dordevia.huidian.adapter.PrivilegeMainAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.PushConfigTask;
import dordevia.huidian.common.SMSUtil;
import dordevia.huidian.common.StringUtil;

public class MainActivity extends Activity {
	GridView   gridView;
	TextView titleText;
	Button btnInvite;
	/**
	 * mImages and mText must keep the same length and order, because the adapter pairs them by
	 * index and the click switch maps positions 0 to 5 onto them.
	 */
	private Integer[] mImages = { R.drawable.shangxun, R.drawable.youhuiquan,
			R.drawable.xinyongka, R.drawable.pinpai, R.drawable.shangchang, R.drawable.huodong };
	private String [] mText={"全部商讯","优惠劵","信用卡打折","连锁品牌","找外卖 ","惠点消息"};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huidian_main_layout);
		
		initView();
		initEvent();
		initData();
	}
	@Override
	protected void onResume(){
		Constant.ACTIVITY_GROUP_HOME = true;
		// The adapter is recreated on every resume instead of once in onCreate, so the grid is
		// rebuilt whenever the user returns to this screen.
		gridView.setAdapter(new PrivilegeMainAdapter(MainActivity.this,mImages,mText));
		changeTitle();
		super.onResume();
	}
	private void initView() {
		gridView = (GridView) findViewById(R.id.mainGridView);
		titleText = (TextView) findViewById(R.id.title_text);
		btnInvite=(Button) findViewById(R.id.btnInvite);
		
	}
	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Filters are reset before any branch runs, so every listing opens on the default
				// business area and category whatever was chosen earlier.
				initConfig();
				switch (position) {
				case 0:
					// Positions 0 to 2 open the same list screen and differ only in the
					// TYPE_SELECTED value stored for it: 7, then 1, then 2. ProductDetailsActivity
					// later sends this value as its type parameter.
					ConfigUtils.put(MainActivity.this, "TYPE_SELECTED", Long.valueOf(7L));
					ForwardUtil.forward(MainActivity.this, ShangXunActivity1.class);
					break;
				case 1:
					ConfigUtils.put(MainActivity.this, "TYPE_SELECTED", Long.valueOf(1L));
					ForwardUtil.forward(MainActivity.this, ShangXunActivity1.class);
					break;
				case 2:
					ConfigUtils.put(MainActivity.this, "TYPE_SELECTED", Long.valueOf(2L));
					ForwardUtil.forward(MainActivity.this, ShangXunActivity1.class);
					break;
				case 3:
					// Positions 3 and 4 store COMPANY_TYPE instead of TYPE_SELECTED: 1 for the
					// company list and 2 for the takeout screen.
					ConfigUtils.put(MainActivity.this, "COMPANY_TYPE", Long.valueOf(1L));
					ForwardUtil.forward(MainActivity.this, CompaniesActivity.class);
					break;
				case 4:
					ConfigUtils.put(MainActivity.this, "COMPANY_TYPE", Long.valueOf(2L));
					ForwardUtil.forward(MainActivity.this, TakeoutMainActivity.class);
					break;
				case 5:
					ForwardUtil.forward(MainActivity.this,EventsActivity.class);
					break;
				default:
					break;
				}
				
			}
		});
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SMSUtil.inviteFriend(MainActivity.this);
			}
		});
	}

	private void initData() {
		// Both tasks run asynchronously, so onCreate returns before any data has arrived.
		new InitAfterDataTask().execute();
		new PushConfigTask(this).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the key-down of back is consumed. The confirm dialog is anchored on the parent
		// activity, the hosting group, and its second listener is empty, so that button just
		// closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			DialogUtil.showConfirm(this.getParent(), "亲，要退出惠点了吗？",
					new ConfirmListen(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}
				);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/* 提示按钮事件 */
	class ConfirmListen implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Finishing and then exiting the process ends the whole app, not just this tab.
			finish();
			System.exit(0);
		}
	}
	class InitAfterDataTask extends AsyncTask<String ,String ,String[]>{
		
		@Override
		protected String[] doInBackground(String... params) {
			// Slots 0, 1 and 2 hold the business-area, goods-type and city responses, which is the
			// order onPostExecute parses them in.
			String[] jsonArray = new String[3];
			// When no city is stored, "2" is sent as the city id.
			String cityId = ConfigUtils.getString(MainActivity.this, "2");
			if(StringUtil.isNull(cityId)){
				cityId = "2";
			}
			jsonArray[0] = NetworkUtil.get("json!cbd.action"+"?cityId="+cityId,MainActivity.this,true);
			jsonArray[1] = NetworkUtil.get("json!goodsType.action",MainActivity.this,true);
			jsonArray[2] = NetworkUtil.get("json!city.action",MainActivity.this,true);
			return jsonArray;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Parsing stops at the first payload that throws and the exception is only printed.
			// For example, a failed cbd parse also skips the goods types and the cities.
			try {
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);
				JsonProcesser.processCityJson(result[2]);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void changeTitle(){
		String city = ConfigUtils.getString(MainActivity.this, "CITY_NAME_SELECTED");
		// An empty stored name leaves the title as it is. For a name X, setTitle shows the
		// privilege string, then a hyphen, then X.
		if(!"".equals(city)) setTitle(city);
	}
	
	public void setTitle(String city){
		titleText.setText(new StringBuilder(getString(R.string.privilege)).append("-").append(city).toString());
	}
	
	/*
	 * 设置默认配置
	 */
	private void initConfig(){
		// Runs on every grid tap and writes both display names and all four ids. The id "0" is
		// also the fallback ProductDetailsActivity sends when an id is missing.
		ConfigUtils.put(MainActivity.this, "CBD_NAME_SELECTED"	,"全部商圈"	);		//列表的商圈显示名称
		ConfigUtils.put(MainActivity.this, "CBD_BIG_ID_SELECTED", "0"	);		//id的大分类
		ConfigUtils.put(MainActivity.this, "CBD_SMALL_ID_SELECTED", "0");		//id的小分类
		ConfigUtils.put(MainActivity.this, "GOODSTYPE_NAME_SELECTED","全部分类");	//列表的分类显示名称
		ConfigUtils.put(MainActivity.this, "GOODSTYPE_BIG_ID_SELECTED","0"); 		//id的大分类
		ConfigUtils.put(MainActivity.this, "GOODSTYPE_SMALL_ID_SELECTED","0"); 	//id的小分类
	}
	
}

/*
 * Shows takeout shops near the user's location and lets the user narrow the list by minimum price
 * and food type. Every refresh, filter change or location result goes through initData. It writes
 * city, price and coordinates into the shared typeNameParams map and starts an InitDataAsyncTask
 * on that map. The task fetches the food-type list once per process into the static typeList, then
 * fetches the shop list. onPostExecute stores the result in companyList, shows it through a new
 * adapter, and on the first load builds up to twelve type labels whose names become map keys. A
 * bottom drawer opened from the title holds the price rules, and both back paths hand control to a
 * static open listener.
 */
package dordevia.huidian.activitys.takeout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.adapter.TakeoutCompanyAdapter;
import dordevia.huidian.biz.TakeoutCompanyService;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.MultiDirectionSlidingDrawer;
import dordevia.huidian.common.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import dordevia.huidian.common.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.TakeoutCompany;
import dordevia.huidian.domain.TakeoutFoodType;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * 外卖首页
 *
 */
public class TakeoutMainActivity extends Activity implements OnTabActivityResultListener {
    /**
     * 图片显示状态是否改变
     */
	public static boolean isImageStateChange = false;
	
	/**
	 * onTabActivityResult applies a picked location only when both the request code and the result
	 * code equal this value.
	 */
	final int REQUEST_CODE = 1815;
	Intent intent = new Intent();
	// 当前位置信息
	String currentAddr;
	/**
	 * Set from the picked location in onTabActivityResult, but initData reads the static lat and
	 * lng, not these fields.
	 */
	Double latitude;
	Double longitude;
	/**
	 * Static, so shared by every instance, and nothing in this class assigns them. When lat is
	 * non-null, initLocation shows address and initData sends lat and lng instead of the location
	 * client's fix.
	 */
	public static String address;//位置信息
	public static String lng;//经度信息
	public static String lat;//纬度信息

	//获取到的商家列表
	ArrayList<TakeoutCompany> companyList = null;
	
	 /**
     * 底部的那个抽屉
     */
    MultiDirectionSlidingDrawer mDrawer;
    /**
     * The title, handle and close listeners keep this in step with the drawer. The title click
     * reads it to decide between opening and closing.
     */
    boolean isDrawerOpened=false;//标记底部的抽屉是否打开
	LinearLayout seekHandle;
	ImageView seekTakeoutHandle;
	Button mOpenButton;
	Button mCloseButton;
	ListView listview;
	/**
	 * 百度定位
	 */
	LocationClient locationClient;
	/**
	 * 消息提示
	 */
	CustomProgressDialog mpDialog;
	Button takeoutbtnRefresh;
	Button takeoutbtnBack;
	TextView titleText;
	TextView seekTakeoutChangeMylocation;
	/**
	 * Filled by index from typeList on the first load. When typeList has fewer than twelve
	 * entries, the remaining slots are left untouched.
	 */
	TextView[] takeoutChoseType = new TextView[12]; //类型标签
	TextView seekTakeoutMyLocation; // 当前位置地址
	TextView takeoutError; // 无网络时提示
	TextView takeoutNoFound; // 未找到商家时提示
	/**
	 * onPostExecute builds the type labels only while this is true. It is cleared there on the
	 * first result, or earlier when the user goes to change location.
	 */
	boolean isFirstLoadOfTakeout = true; // 是否是首次加载外卖页面
	boolean isPriceNoneSelected =false,isPrice10Selected =false,isPrice20Selected =false,isPrice30Selected =false;
	/**
	 * Minimum price sent with each request: 0, 10, 20 or 30, chosen by the rule buttons in the
	 * drawer.
	 */
	int price=0;
	/**
	 * Parallel to takeoutChoseType. Every entry starts true because every type key is put into the
	 * request map when the labels are built, and every label starts with a check mark.
	 */
	boolean[] isTypeSelected=new boolean[]{true, true, true, true, true, true, 
			true, true, true,true, true, true};//标记各类型是否选中
	//底部抽屉中关于价格规则的展示
	TextView rulePriceNone, rulePrice10, rulePrice20, rulePrice30;
	/***
	 * 异步方法是否停止执行
	 */
	boolean isAsyncTaskCancelled = false;

	/***
	 * 用于初始化商家列表的异步方法
	 */
	InitDataAsyncTask initDataAsyncTask;

    protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
          // setContentView triggers onContentChanged, which finds mDrawer, so the drawer is set
          // before initEvent uses it.
          setContentView(R.layout.activity_takeout_main_layout);
          // The service's base URL is static and set here before any request, so the first
          // initData call below already has it.
          TakeoutCompanyService.baseUrl = getString(R.string.url);
          initView();
          //初始化定位服务
          locationClient = ((MyApplication)getApplication()).mLocationClient;
          //开始获取位置
          if(NetworkUtil.hasAvailableNetwork(getApplicationContext())){
			   // When the client is running, this starts a request at once. The listeners are
			   // attached only afterwards, and companyList stays null until that task finishes.
			   refreshLocation();
		  }else{
			   takeoutError.setVisibility(View.VISIBLE);
		  }
          initLocation();
          initEvent();
    }
    /**
     * 显示当前位置地址
     */
    private void initLocation(){
    	// Without a picked location, the address comes from the application's stored location
    	// object; before the first fix there is none to show.
    	if(StringUtil.isNull(lat)){
    		if(MyApplication.loc != null){
    			seekTakeoutMyLocation.setText(MyApplication.loc.getAddrStr());	
    			System.out.println("MyApplication.loc.getAddrStr()"+MyApplication.loc.getAddrStr());
    		}
    	}else{
    		seekTakeoutMyLocation.setText(address);
    	}
    }
	/**
     * 定位中
     */
    private void refreshLocation(){
    	// When the client is absent or not started, nothing is requested and no dialog is shown.
    	if(locationClient != null && locationClient.isStarted()){
    		showCustomProgressDialog("正在获取您的当前位置...");
    		initData();
    	}else {
            L.d("请求当前位置:", "locClient is null or not started");
        }
    }
    
    /**
     * 显示进度条
     */
    private void showCustomProgressDialog(String msg) {
        // Created lazily, then reused for every load. Repeated calls just show the same cancelable
        // dialog again.
        if (mpDialog == null) {
            mpDialog = CustomProgressDialog.createDialog(this);
            mpDialog.setMessage("");
            mpDialog.setCancelable(true);
        }
        mpDialog.show();
    }
    
    private void initView(){
    	listview=(ListView) findViewById(R.id.mainlist);
    	takeoutbtnRefresh=(Button) findViewById(R.id.takeoutbtnRefresh);
    	takeoutbtnBack=(Button) findViewById(R.id.takeoutbtnBack);
        titleText=(TextView) findViewById(R.id.seek_takeout_title);
        takeoutError=(TextView) findViewById(R.id.takeoutError);
        takeoutNoFound =(TextView) findViewById(R.id.takeoutNoFound);
        seekHandle=(LinearLayout) findViewById(R.id.seekTakeoutHandle);
        seekTakeoutChangeMylocation=(TextView) findViewById(R.id.seekTakeout_changeMylocation);
        seekTakeoutMyLocation=(TextView) findViewById(R.id.seekTakeout_myLocation);
        rulePriceNone=(TextView) findViewById(R.id.rule_price_none);
        rulePrice10=(TextView) findViewById(R.id.rule_price_10);
        rulePrice20=(TextView) findViewById(R.id.rule_price_20);
        rulePrice30=(TextView) findViewById(R.id.rule_price_30);
        takeoutChoseType[0]=(TextView) findViewById(R.id.takeout_chose_type1);
        takeoutChoseType[1]=(TextView) findViewById(R.id.takeout_chose_type2);
        takeoutChoseType[2]=(TextView) findViewById(R.id.takeout_chose_type3);
        takeoutChoseType[3]=(TextView) findViewById(R.id.takeout_chose_type4);
        takeoutChoseType[4]=(TextView) findViewById(R.id.takeout_chose_type5);
        takeoutChoseType[5]=(TextView) findViewById(R.id.takeout_chose_type6);
        takeoutChoseType[6]=(TextView) findViewById(R.id.takeout_chose_type7);
        takeoutChoseType[7]=(TextView) findViewById(R.id.takeout_chose_type8);
        takeoutChoseType[8]=(TextView) findViewById(R.id.takeout_chose_type9);
        takeoutChoseType[9]=(TextView) findViewById(R.id.takeout_chose_type10);
        takeoutChoseType[10]=(TextView) findViewById(R.id.takeout_chose_type11);
        takeoutChoseType[11]=(TextView) findViewById(R.id.takeout_chose_type12);
    }
    
    /**
     * 加载所有点击事件
     */
    private void initEvent(){
	  listview.setOnItemClickListener(new OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			    Bundle b=new Bundle();
			    // position indexes companyList, which onPostExecute sets to the same list the
			    // adapter shows, so the tapped row and the company always match.
			    b.putString("takeoutCompanyId",companyList.get(position).getId());
			    b.putBoolean("isDestroy", false);
			    ChangeViewUtil.change(TakeoutMainActivity.this, TakeoutDetailsActivity.class, b);
              
		 }
	  });
      takeoutbtnBack.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 back();
		 }
	  });
      takeoutbtnRefresh.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // Without a network the list is hidden and the error text is shown. With one,
			 // refreshLocation still does nothing if the client is not started.
			 if(NetworkUtil.hasAvailableNetwork(getApplicationContext())){
				  showCustomProgressDialog("正在获取您的当前位置...");
				  refreshLocation();
				  listview.setVisibility(View.VISIBLE);
			 }else{
				 listview.setVisibility(View.GONE);
				 takeoutError.setVisibility(View.VISIBLE);
			 }
		 }
	  });
      mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
		 @Override
		 public void onDrawerOpened() {
			 
		 }
	  });
      mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
		 @Override
		 public void onDrawerClosed() {
			 // Closing by drag also hides the drawer and clears the flag, so the next title click
			 // opens it again.
			 mDrawer.setVisibility(View.GONE);
			 isDrawerOpened=false;
		 }
	  });
      seekHandle.setOnClickListener(new OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    		  mDrawer.animateClose();
    		  mDrawer.setVisibility(View.GONE);
    		  isDrawerOpened=false;
    	  }
      });
      titleText.setOnClickListener(new OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// Either hide the drawer and close it without animation, or make it visible first so
    		// that the animated open can be seen.
    		if(isDrawerOpened){
    			mDrawer.setVisibility(View.GONE);
    			mDrawer.close();
    			isDrawerOpened=false;
    		}else{
    			mDrawer.setVisibility(View.VISIBLE);
    			mDrawer.animateOpen();
    			isDrawerOpened=true;
    		}
    	}
      });
      rulePriceNone.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each price rule sets price and reloads at once through initData. It then marks
			// itself white and the other three rules black.
			isPriceNoneSelected = true;
			price=0;
			initData();
    		rulePriceNone.setTextColor(Color.WHITE);
    		rulePrice10.setTextColor(Color.BLACK);
    		rulePrice20.setTextColor(Color.BLACK);
    		rulePrice30.setTextColor(Color.BLACK);
		}
    	  
      });
      rulePrice10.setOnClickListener(new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			isPrice10Selected = true;
			price=10;
			initData();
    		rulePrice10.setTextColor(Color.WHITE);
    		rulePriceNone.setTextColor(Color.BLACK);
    		rulePrice20.setTextColor(Color.BLACK);
    		rulePrice30.setTextColor(Color.BLACK);
  		}
      });
      rulePrice20.setOnClickListener(new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			isPrice20Selected = true;
			price=20;
			initData();
    		rulePrice20.setTextColor(Color.WHITE);
    		rulePriceNone.setTextColor(Color.BLACK);
    		rulePrice10.setTextColor(Color.BLACK);
    		rulePrice30.setTextColor(Color.BLACK);
  		}
      });
      rulePrice30.setOnClickListener(new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			isPrice30Selected = true;
			price=30;
			initData();
  		    rulePrice30.setTextColor(Color.WHITE);
    		rulePriceNone.setTextColor(Color.BLACK);
    		rulePrice10.setTextColor(Color.BLACK);
    		rulePrice20.setTextColor(Color.BLACK);
  		}
      });
      seekTakeoutChangeMylocation.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With the flag cleared, a later result will not build the type labels if the first
			// load has not already done so.
			TakeoutMainActivity.this.isFirstLoadOfTakeout = false;
			ChangeViewUtil.change(TakeoutMainActivity.this, TakeoutMapLocationActivity.class);
		}
	  });
    }
    
    /**
     * 搜索商家数据列表
     */
    HashMap typeNameParams = new HashMap();
    int typeNums = 12;
    /**
     * typeNameParams is one shared map that lives across requests. Each call overwrites cityId,
     * lat and lng, but the food-type keys added in onPostExecute and TypeLabelListener stay until a
     * type is deselected. So every request carries the current type selection.
     */
    private void initData(){
      // The city id is fixed at 2 for every request.
      typeNameParams.put("cityId", 2);
      typeNameParams.put("price", price);
      // A non-null static lat means a location was picked elsewhere, and that pair is sent.
      // Otherwise the coordinates come from the location client's last known fix; without a fix
      // yet there is nothing to search around, and no request is made.
      if(StringUtil.isNull(lat)){
    	  if(locationClient == null || locationClient.getLastKnownLocation() == null){
    		  if(mpDialog != null){
    			  mpDialog.dismiss();
    		  }
    		  return;
    	  }
    	  typeNameParams.put("lat", locationClient.getLastKnownLocation().getLatitude());
    	  typeNameParams.put("lng", locationClient.getLastKnownLocation().getLongitude());
    	  System.out.println("if中的语句，lat="+locationClient.getLastKnownLocation().getLatitude());
    	  System.out.println("if中的语句，lng="+locationClient.getLastKnownLocation().getLongitude());
      }else{
    	  typeNameParams.put("lat", lat);
    	  typeNameParams.put("lng", lng);
    	  System.out.println("else中的lat="+lat);
    	  System.out.println("else中的lng="+lng);
      }
      // Each call starts a fresh task on the same map. The field keeps only the latest task, which
      // is the only one onKeyDown can cancel.
      if(NetworkUtil.hasAvailableNetwork(getApplicationContext())){
    	  showCustomProgressDialog("正在获取外卖商家信息...");
    	  initDataAsyncTask = new InitDataAsyncTask();
    	  initDataAsyncTask.execute(typeNameParams);
    	  takeoutError.setVisibility(View.GONE);
      }else{
    	  takeoutError.setVisibility(View.VISIBLE);
      }
       
    }
    
    /**
     * Static, so a type list fetched once is reused by later tasks and by later instances of this
     * activity. It is fetched again only when found null or empty.
     */
    private static ArrayList<TakeoutFoodType> typeList =null ;
    private class InitDataAsyncTask extends AsyncTask<HashMap<String, Object>, Integer, ArrayList<TakeoutCompany>>{

		@Override
		protected ArrayList<TakeoutCompany> doInBackground(HashMap<String, Object>... params) {
			// Checked once before any network work. onPostExecute checks the same flag and skips
			// all UI updates when it is set.
			if (isAsyncTaskCancelled)   
			{   
			  return null;   
			}
			ArrayList<TakeoutCompany> list = null;
		try {
		    	if(typeList == null || typeList.size() == 0){
					typeList = (ArrayList<TakeoutFoodType>) TakeoutCompanyService.getJSONTypeList();
				}
				// The type list is put into the shared request map itself, so it stays there and
				// travels with every later request.
				params[0].put("typeList", typeList);
				// The list shown stays untouched here: onPostExecute hands the new list to the adapter
				// and to companyList together, so the item click handler indexes what is shown.
				list = (ArrayList<TakeoutCompany>)TakeoutCompanyService.getJSONCompanyList(params[0]);
			} catch (Exception e) {
				// On failure list stays null, and onPostExecute then shows the not-found text.
				Log.d("MainActivity获取数据", "未获取到外卖数据");
			}finally{
				// The dialog is dismissed whether the fetch succeeded or failed.
				if(mpDialog != null){
	    			mpDialog.dismiss();
	    		}
			}
				return list;
		}
		@Override
		protected void onPostExecute(final ArrayList<TakeoutCompany> result) {
			if(isAsyncTaskCancelled==false){
				// Assigned even when result is null; in that case the list view is hidden, so
				// there are no rows to click.
				companyList = result;
				if(typeList != null && isFirstLoadOfTakeout){
					   isFirstLoadOfTakeout=false;
					   // Only twelve label views exist. For example, 15 types give typeNums 12,
					   // while 5 types give 5 and leave the last seven labels as they were.
					   if(typeList.size() > 12){
						   typeNums = 12;
					   }else{
						   typeNums = typeList.size();
					   }
					   
					   for (int k = 0; k < typeNums; k++) {
	 						String typeName = "";
	 						try {
	 							// The raw name is the map key and its UTF-8 URL encoding is the
	 							// value. If encoding fails the value stays empty. These keys are
	 							// added after the first request was sent, so only later requests
	 							// carry them.
	 							typeName = URLEncoder.encode(typeList.get(k).getName(), "utf-8");
	 						} catch (UnsupportedEncodingException e) {
	 							e.printStackTrace();
	 							Log.d("typeNameParams.typeName", "URLEncoder.encode is failed");
	 						}
	 						
	 						typeNameParams.put(typeList.get(k).getName(), typeName);
	 						// Two-character names get four spaces after the check mark; other
	 						// names get none.
	 						if(typeList.get(k).getName().length()==2){
	 							takeoutChoseType[k].setText("✓    "+typeList.get(k).getName());
	 						}else{
	 							takeoutChoseType[k].setText("✓"+typeList.get(k).getName());
	 						}
	 						takeoutChoseType[k].setVisibility(View.VISIBLE);
	 						
	 						// The listener keeps k, which indexes typeList, takeoutChoseType and
	 						// isTypeSelected alike.
	 						takeoutChoseType[k].setOnClickListener(new TypeLabelListener(k));
	 					  }
				  }
				// 加载列表
				if(result != null && result.size() > 0){
					listview.setVisibility(View.VISIBLE);
					takeoutNoFound.setVisibility(View.GONE);
					takeoutError.setVisibility(View.GONE);
				    // A new adapter is created for each result. Whether it shows images comes from
				    // the stored LIST_IMAGE_VISIBLE setting.
				    TakeoutCompanyAdapter adapter = new TakeoutCompanyAdapter(TakeoutMainActivity.this, result , listview);
					 // 设置加载框架是否开启显示图片
					boolean isImageOpened = ConfigUtils.getBoolean(TakeoutMainActivity.this, "LIST_IMAGE_VISIBLE");
					adapter.setShowImg(isImageOpened);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					// Covers both an empty result and the null returned by a failed fetch.
					listview.setVisibility(View.GONE);
					takeoutNoFound.setVisibility(View.VISIBLE);
					takeoutError.setVisibility(View.GONE);
				}
				if(mpDialog != null){
	    			mpDialog.dismiss();
	    		}
				super.onPostExecute(result);
			}
		}
		
	 }
    
    @Override
    public void onContentChanged(){
    	 super.onContentChanged();
    	 // Called during setContentView in onCreate, so mDrawer is found before initEvent attaches
    	 // the drawer listeners.
    	 mDrawer=(MultiDirectionSlidingDrawer)findViewById(R.id.takeoutDrawer);
 
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果异步线程还在执行，就停止该异步任务
			if(initDataAsyncTask != null && initDataAsyncTask.getStatus() == Status.RUNNING){
				// A cancelled AsyncTask does not run onPostExecute, so the list stays as it was.
				initDataAsyncTask.cancel(true);
			}
			back();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		// The back key is always consumed, so the default back handling never runs here. Other
		// keys go to the superclass.
		return ret;
	}
    /**
     * 返回时通知的监听
     */
    public static FlipperView.OnOpenListener onOpenListener;
	private void back() {
		// With no listener registered, back does nothing at all.
		if(onOpenListener != null ){
			onOpenListener.open();
		}
	}
	
	 @Override
		public void onTabActivityResult(int requestCode, int resultCode,
				Intent data) {
		   	 if (requestCode == REQUEST_CODE
						&& resultCode == REQUEST_CODE){
			    	 intent = data;
		    	 	 currentAddr = data.getExtras().getString("currentAddr");
		    	 	 // The fallback coordinates apply only when the result lacks these extras.
		    	 	 latitude = intent.getDoubleExtra("latitude", 39.113366); 
		    	 	 longitude = intent.getDoubleExtra("longitude", 117.158660);
		    	 	if(NetworkUtil.hasAvailableNetwork(getApplicationContext())){
		    	 		seekTakeoutMyLocation.setText(data.getExtras().getString("currentAddr"));
		    	 	}
					// A missing address replaces the text set above with a fixed message, whether
					// or not there is a network.
					if (currentAddr == null) {
						seekTakeoutMyLocation.setText("很抱歉，无法获取位置详细信息...");
		    	 	}
					//每次切换位置后，刷新商家列表
                    initData();
		    	 } 
			 
		}
	 
    class TypeLabelListener implements OnClickListener{
    	TextView tv;
    	int index;
    	public TypeLabelListener(int index){
    		this.index=index;
    	}
    	@Override
    	public void onClick(View v) {
    		TextView tv=(TextView) v;
    	    // Deselecting removes the type's key from the shared map and reloads, so the next
    	    // request omits that type; selecting puts the encoded name back and reloads. For
    	    // example, a checked two-character label changes from "✓    name" to "✘    name" and
    	    // turns grey. The flag flips after initData, which never reads it, so the order does
    	    // not affect the request.
    	    if(isTypeSelected[index]){
    	    	if(typeList.get(index).getName().length()==2){
    	    		takeoutChoseType[index].setText("✘    "+typeList.get(index).getName());
    	    	}else{
    	    		takeoutChoseType[index].setText("✘"+typeList.get(index).getName());
    	    	}
    	    	typeNameParams.remove(typeList.get(index).getName());
    	    	initData();
    	    	tv.setTextColor(Color.GRAY);
    	    	isTypeSelected[index]=false;
    	    }else{
    	    	if(typeList.get(index).getName().length()==2){
    	    		takeoutChoseType[index].setText("✓    "+typeList.get(index).getName());
    	    	}else{
    	    		takeoutChoseType[index].setText("✓"+typeList.get(index).getName());
    	    	}
    	    	String typeName = "";
				try {
					typeName = URLEncoder.encode(typeList.get(index).getName(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d("typeNameParams.typeName", "URLEncoder.encode is failed");
				}
    	    	// Same key and encoded value as on the first load, so a reselected type is sent
    	    	// exactly as before.
    	    	typeNameParams.put(typeList.get(index).getName(), typeName);
    	    	initData();
    	    	tv.setTextColor(Color.WHITE);
    	    	isTypeSelected[index]=true;
    	    }
    		
    	}
    }
}

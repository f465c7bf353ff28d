/*
 * Shows the splash layout and seeds a default city when none is stored. It then clears the saved
 * area and category selections and the list-image flag. Finally it opens CheckUpdateActivity and
 * finishes. With a network it waits one second first; without one, a dialog decides the route.
 */
package dordevia.huidian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;

public class SplashActivity extends Activity {
	// 设置启动画面显示的时间（毫秒）
	private final int SPLASH_DISPLAY_LENGHT = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
        // The value under key "2" is read as the selected city id; a null or empty value writes a
        // default id and city name together.
        String selectCityId=ConfigUtils.getString(this, "2");
		if(selectCityId==null||"".equals(selectCityId))
		{
			//城市名写死
			ConfigUtils.put(this, "2", "2");
	        ConfigUtils.put(this, "CITY_NAME_SELECTED", "天津");
		}
		
		//清空选择CBD
		ConfigUtils.remove(this, "CBD_BIG_ID_SELECTED");
		ConfigUtils.remove(this, "CBD_SMALL_ID_SELECTED");
		
		
		//清空选择分类
		ConfigUtils.remove(this, "GOODSTYPE_BIG_ID_SELECTED");
		ConfigUtils.remove(this, "GOODSTYPE_SMALL_ID_SELECTED");
		
		// Writes only when the stored flag reads true, resetting it to false.
		if(ConfigUtils.getBoolean(this, "LIST_IMAGE_VISIBLE"))
		{
			ConfigUtils.put(this, "LIST_IMAGE_VISIBLE", Boolean.valueOf(false));
		}
		// Both dialog buttons, and cancelling the dialog, end in startMainTabs. "确定" gets there
		// through the settings screen and onActivityResult.
		if(!NetworkUtil.hasAvailableNetwork(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("请开启GPRS或WIFI网络连接");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Request code 2012 is the one onActivityResult matches, so coming back from
					// settings still reaches the timer.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 2012); 					
				}
			}).setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					startMainTabs();					
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// 返回键或点对话框外：与"取消"相同
					startMainTabs();
				}
			}).create();
			builder.show();
			
		}else{
			waitStartTabs();
		}

	}

	private void waitStartTabs() {
		// onCreate runs on the main thread, so this Handler posts there and startMainTabs runs on
		// the UI thread after SPLASH_DISPLAY_LENGHT ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 关闭启动界面，新开主界面
				startMainTabs();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	private void startMainTabs() {
		Intent mainIntent = new Intent(SplashActivity.this,CheckUpdateActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainIntent);
		// 关闭切换动画
		overridePendingTransition(0, 0);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		SplashActivity.this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is only logged. Any return from the settings screen starts the
		// one-second wait, whether or not a network is now available.
		if (requestCode == 2012) {
			L.d("Splash", "requestCode:"+requestCode+",resultCode:"+resultCode);
			waitStartTabs();
		} 
	}

}

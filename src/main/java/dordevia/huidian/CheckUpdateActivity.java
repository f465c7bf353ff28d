/*
 * Runs at startup behind a splash layout: with no network it goes straight on through LoginMain.
 * Otherwise it may upload device details once on a background thread, and, if the stored push
 * configuration enables updates, fetches update info from the server on another thread. That
 * worker reports its outcome to the main-thread handler by message code, and the handler either
 * shows the update dialog or moves on through LoginMain. LoginMain opens the intro screen on the
 * first launch and the desktop after that, recording the first launch in the same preferences the
 * upload task uses to mark itself done.
 */
package dordevia.huidian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DeviceUuidFactory;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.SIMCardInfo;
import dordevia.huidian.domain.PushConfig;
import dordevia.huidian.domain.UpdateInfo;
import dordevia.huidian.update.UpdateInfoParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//检查更新类，检查服务器版本是否一致，不一致的话更新，返回说明下载失败
public class CheckUpdateActivity extends Activity {

	/**
	 * Set by the worker thread before it sends code 0, so showUpdateDialog reads a filled value
	 * when the handler runs it.
	 */
	private UpdateInfo info;
	/**
	 * Message code for matching versions; the handler has no case for it, so it falls to the
	 * default branch and continues to LoginMain.
	 */
	private static final int DEFAULT=5;
	SharedPreferences preferences;
	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);

		// This one preference file holds both the firstStartApp and needUploadVersion flags.
		preferences = getSharedPreferences("firstStartApp", Context.MODE_WORLD_READABLE);
		if (!NetworkUtil.hasAvailableNetwork(this)) {
			LoginMain();
		}
		else {
			// The default is true, so a fresh install uploads; the upload task sets it to false
			// after sending.
			boolean need = preferences.getBoolean("needUploadVersion", true);
			if (need) {
				uploadVersionThread thread = new uploadVersionThread();
				new Thread(thread).start();
			}			
			// Runs at once, so the version check and the upload thread proceed in parallel.
			checkVersion();
		}
		
	}
	
	private void checkVersion() {
		try {
			String push_config = ConfigUtils.getString(CheckUpdateActivity.this ,
					"PUSH_CONFIG");
			L.d("读取消息推送配置信息", push_config);
			// If the stored string is not valid JSON, the JSONException below sends the user on
			// without checking; only an update flag of 1 starts the check.
			PushConfig pc = new PushConfig(new JSONObject(push_config));
			if (pc.getUpdate() == 1) {
				// 到服务器上查看是否有新版本
				CheckVersionTask cv = new CheckVersionTask();
				new Thread(cv).start();
			} else {
				LoginMain();
				
			}
		} catch (JSONException e) {
			LoginMain();
		}
	}

	/*
	 * 检验是否有新版本
	 */
	private class CheckVersionTask implements Runnable {
		private String versionname;

		/**
		 * Compares the installed versionName with the server's version string by exact equality,
		 * so any difference, even an older server version, gives code 0. Any exception
		 * (connection, parsing, package lookup) gives code 1.
		 */
		public void run() {
			try {
				String path = getResources().getString(R.string.serverurl);
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				InputStream is = conn.getInputStream();
				
				info = UpdateInfoParser.getUpdateInfo(is);
				versionname = getVersionName();
				if (versionname.equals(info.getVersion())) {
					L.i("升级提示：", "版本号相同无需升级");
					Message msg = new Message();
					msg.what = DEFAULT;
					handler.sendMessage(msg);
				} else {
					L.i("升级提示：", "版本号不同，提示用户升级");
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				e.printStackTrace();
			}

		}

	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may show toasts and dialogs. Codes: 0 offers the update, 1 reports a failed
	 * fetch, 2 reports a failed download, anything else goes straight on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showUpdateDialog();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				LoginMain();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				LoginMain();
				break;
			default:
				LoginMain();
				break;
			}
		};
	};

	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("惠点"+"程序升级");
		builder.setMessage(info.getDescription());
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				L.i("下载提示", "下载apk,更新");
				
				Intent i = new Intent();
				// The update action is limited to this app's package, and the target version and
				// download URL go as extras. The activity then finishes without calling LoginMain.
				i.setAction("dordevia.huidian.update.UpdateService");
				i.setPackage(getPackageName());
				i.putExtra("version", info.getVersion());
				i.putExtra("Url", info.getUrl());
				startService(i);
				CheckUpdateActivity.this.finish();	
		}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining the update continues with normal startup.
				LoginMain();		
		}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void LoginMain()
	{
		// Defaults to true, so the first launch goes to the intro, and the flag is written false
		// before that screen starts.
		boolean b=preferences.getBoolean("firstStartApp", true);
		Intent intent = null;
		if(b==true)
		{
			intent = new Intent(this, IntroActivity.class);
		    SharedPreferences.Editor editor=preferences.edit();
		    editor.putBoolean("firstStartApp", false);
		    editor.commit();
		}
		else
		{
			intent = new Intent(this, DesktopActivity.class);
		}
		
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
	}
	
	/* 
	 * 获取当前程序的版本号
	 */
	public String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	
	/**
	 * Builds a query string of device UUID, a fixed installer name, phone number, carrier name and
	 * model, then sends it to the installation endpoint.
	 */
	public void checkDevice(){
		StringBuffer params = new StringBuffer();
		SIMCardInfo si = new SIMCardInfo(getBaseContext());
		
		params.append("uuid=" + new DeviceUuidFactory(getBaseContext()).getDeviceUuid().toString());
		//TODO 此处有硬代码
		params.append("&installer=huidian");
		params.append("&telNum=" + si.getNativePhoneNumber());
		params.append("&telcom=" + si.getProvidersName());
		params.append("&model=" + android.os.Build.MODEL);
		
		NetworkUtil.get("installation!addInstallation.action", params.toString(), CheckUpdateActivity.this);
		
	}
	
	//上传手机的信息的任务，包括uuid，版本，手机类型
	class uploadVersionThread implements Runnable {

		@Override
		public void run() {
			StringBuffer params = new StringBuffer();
			
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			params.append("m.uuid=" + tm.getDeviceId());
			
			// Joins the SDK level and release name, for example "19,4.4.2".
			String serial = android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE; 
			params.append("&m.version=" + serial);
			params.append("&m.company=" + android.os.Build.MANUFACTURER);
			params.append("&m.model=" + android.os.Build.MODEL);
			
			L.i("上传收集版本信息", params.toString());
			
			NetworkUtil.get("jsonVersion!save.action", params.toString(), CheckUpdateActivity.this);
			
			// Reached only after the NetworkUtil.get call returns, so if anything before it
			// throws, the flag stays true and the next launch tries again.
			SharedPreferences.Editor editor=preferences.edit();
			editor.putBoolean("needUploadVersion", false);
			editor.commit();
		}
		
	}
}

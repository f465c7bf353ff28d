/*
 * Downloads an APK update in the background and reports progress, success or failure through one
 * status-bar notification. onStartCommand builds the notification, reads the version and URL
 * extras and starts a worker thread. getFileFromServer writes the file to external storage, pushes
 * percentage updates and checks the file against the installed app's package name and signatures.
 * The worker posts one message to updateHandler, which runs on the main thread, sets the final
 * notification text and stops the service; on success, tapping the notification opens the
 * installer. The worker and the handler share the notification, title, URL and downloaded file as
 * fields.
 */
package dordevia.huidian.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import dordevia.huidian.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {

	/**
	 * Message codes that the worker puts in msg.what for updateHandler.
	 */
	public static final int DOWNLOAD_COMPLETE = 0;
	public static final int DOWNLOAD_FAIL = 1;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private String title;
	private String url;
	
	/**
	 * Written by the worker thread before it posts DOWNLOAD_COMPLETE; the handler reads it to
	 * build the install Uri.
	 */
	private File downloadFile = null;
	
	/**
	 * Reused only to name this service class for stopService when a download ends.
	 */
	Intent intentAction = new Intent();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each start replaces the notification and the shared fields and starts another download
		// thread; every thread uses notification id 0, so they all update the same entry.
		updateNotification = new Notification();
		updateIntent = new Intent();
		// Until the download finishes, tapping the notification targets an empty Intent; on
		// success the handler swaps in an install Intent.
		updatePendingIntent = PendingIntent.getActivity(this, 0, 
				updateIntent, 0);
		updateNotification.icon = R.drawable.logo;
		updateNotification.tickerText="开始下载";
		
		title = "惠点优惠"+intent.getStringExtra("version");
		url = intent.getStringExtra("Url");
		
		new Thread(new updateRunnable()).start();
		
		// Not sticky: a restart after the process is killed would bring a null Intent, with no
		// version or URL to download.
		return START_NOT_STICKY;
	}

	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there and
	 * can post notifications and stop the service.
	 */
	private Handler updateHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case DOWNLOAD_COMPLETE:
				Uri uri = Uri.fromFile(downloadFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
				// Auto-cancel removes the notification once the user taps it to install.
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(UpdateService.this, title, "下载完成，点击安装" , updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				
				// Both outcomes end by stopping this service.
				intentAction.setClass(UpdateService.this, UpdateService.class);
				stopService(intentAction);
				break;
				
			case DOWNLOAD_FAIL:
				// The failure text keeps the earlier pending intent, so no installer is offered.
				updateNotification.setLatestEventInfo(UpdateService.this, title, "下载失败" , updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				
				intentAction.setClass(UpdateService.this, UpdateService.class);
				stopService(intentAction);
			default:
				break;
			}
		}
	};
	/**
	 * 
	 * @param filePath 下载的URL
	 * @return 返回下载后的File
	 * @throws Exception
	 */
	public File getFileFromServer(String filePath)throws Exception{
		// Returns null without connecting when external storage is not mounted; the caller then
		// sends no message.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			URL url = new URL(filePath);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5*1000);
			int fileCount = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// The file name and folder never change, so each download overwrites the previous
			// file.
			File file = new File(Environment.getExternalStorageDirectory(),"huidian.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte []buffer = new byte[1024];
			int len=0;
			int total=0;
			int downLoadFilePosition = 0;
			while((len=bis.read(buffer))!=-1){
				fos.write(buffer,0,len);
				total+=len;
		
				// Pushes 0% on the first chunk, then one more percent per chunk while the shown
				// value is more than one behind the real one. Example: fileCount 100000 and
				// position 1 after the first push; when total reaches 3000, 3000*100/100000-1 = 2
				// > 1, so 1% is shown and position becomes 2.
				if(downLoadFilePosition==0||(total*100/fileCount-1)>downLoadFilePosition){
							pushNotification(downLoadFilePosition, updateNotification, updateNotificationManager);
							downLoadFilePosition++;
				}
			}
			fos.close();
			bis.close();
			is.close();
			// A package that fails the check is deleted and reported as a failure through the
			// exception.
			if (!matchesInstalledPackage(file)) {
				file.delete();
				throw new Exception("Downloaded package does not match the installed application");
			}
			return file;
		}else{
			
			return null;
		}
		
	}
	
	/**
	 * True only when the archive parses with signatures, declares this app's package name, and its
	 * signature array equals the installed package's, element by element and in order.
	 */
	private boolean matchesInstalledPackage(File file) throws Exception {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(getPackageName(),
				PackageManager.GET_SIGNATURES);
		return installed.signatures != null
				&& Arrays.equals(installed.signatures, archive.signatures);
	}
	
	/**
	 * The parameters shadow the fields of the same names, and nothing is posted until
	 * onStartCommand has created both. The text is the given number followed by a percent sign.
	 */
	public void pushNotification(int downLoadFilePosition,
			Notification updateNotification,
			NotificationManager updateNotificationManager) {
		if (updateNotification != null && updateNotificationManager != null) {
			updateNotification.setLatestEventInfo(UpdateService.this, title,
					downLoadFilePosition + "%", updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);
		}
	}
	
	/**
	 * Runs on the worker thread started by onStartCommand; the message is obtained once, when the
	 * runnable is built, and sent at most once.
	 */
	class updateRunnable implements Runnable{
		
		Message message = updateHandler.obtainMessage();
		
		public void run() {
			try {
				downloadFile = getFileFromServer(url);

				if (downloadFile != null) {
					message.what = DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a failed package check or a network error, becomes
				// DOWNLOAD_FAIL.
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
}

/*
 * Shows the list of member cards. onCreate records the screen width in the static screenWidth,
 * which card views read for scaling, binds the adapter, and runs InitDataTask to load cards from
 * the local cache file. The sync button runs Equal, which fetches the user's cards from the server
 * and passes the JSON to the adapter. The adapter also rewrites the cache. The back button calls
 * the static onOpenListener if one is set.
 */
package com.yh78.membercard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.widget.CustomProgressDialog;

public class MemberCardListActivity extends Activity {

	/**
	 * This field is static and is assigned outside this class. back does nothing while it is null.
	 */
	public static FlipperView.OnOpenListener onOpenListener;

	private Button btnBack;
	private Button btnEqual;

	private ListView memberCardListView;
	private MemberCardListAdapter adapter;
	public static int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membercard_list);

		Display display = getWindowManager().getDefaultDisplay();
		// Must be set before the adapter builds any card view, because CardTemplate and
		// MemberCardView divide it by 320.
		screenWidth = display.getWidth();

		memberCardListView = (ListView) findViewById(R.id.memberCardListView);
		adapter = new MemberCardListAdapter(this, memberCardListView);
		// Starting the task before setAdapter is harmless. onPostExecute runs on the UI thread
		// after onCreate returns, and until then the list is empty, so getCount returns 0 and
		// getView is not called.
		new InitDataTask().execute("");
		memberCardListView.setAdapter(adapter);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnEqual = (Button) findViewById(R.id.btnEqual);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		btnEqual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Equal().execute("");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void back() {
		if (onOpenListener != null)
			onOpenListener.open();
	}

	/**
	 * Returns true only when the external storage state equals MEDIA_MOUNTED. This choice selects
	 * which cache load and write path the adapter uses.
	 */
	public boolean isSdCardEnable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断sdcard是否存在
			return true;
		}
		return false;
	}

	/**
	 * Sync task. It reads the "USER_TOKEN" value, requests the card list from the server with it,
	 * and in onPostExecute hands the response to the adapter.
	 */
	class Equal extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "正在同步,请稍候!";

		@Override
		protected void onPreExecute() {
			// The dialog is created lazily per task instance. An AsyncTask runs only once, so each
			// click builds a new task and a new dialog.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(MemberCardListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String token = ConfigUtils.getString(MemberCardListActivity.this, "USER_TOKEN");
			return NetworkUtil.get("jsonMemberCard!findMyCards.action", "token=" + token,
					MemberCardListActivity.this, false);
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// The dialog is dismissed on both the success path and the exception path, so a bad
			// response does not leave it showing.
			try {
				adapter.processJson(json);
				adapter.notifyDataSetChanged();
				mpDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				mpDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	class InitDataTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "正在加载,请稍候!";

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(MemberCardListActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// No background work is done. The cache read happens in onPostExecute, on the UI
			// thread.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// With external storage mounted, the cache is read from the huidiancache folder;
				// otherwise it is read through openFileInput. A missing or unreadable file throws,
				// the stack trace is printed, and the list stays empty.
				if (isSdCardEnable()) {
					adapter.initCardData();
					adapter.notifyDataSetChanged();
					mpDialog.dismiss();
				} else {
					adapter.initCardData2();
					adapter.notifyDataSetChanged();
					mpDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mpDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
}

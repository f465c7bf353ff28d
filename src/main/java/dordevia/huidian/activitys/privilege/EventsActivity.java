/*
 * Lists events and system messages in one ListActivity with two tabs that share a single
 * EventsAdapter. InitDataTask downloads both JSON lists in the background, keeps them in
 * jsonForEventsMsg and jsonForSysMsg, and builds the adapter from the events list. Tab clicks
 * later clear that adapter and re-parse the stored JSON for the chosen tab, with no new requests.
 * Tapping a row opens EventDetailsActivity for that item's id, the static handler lets another
 * screen ask this list to redraw, and the static onOpenListener receives Back presses.
 */
package dordevia.huidian.activitys.privilege;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.adapter.EventsAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONException;

/**
 * @ClassName: EventsActivity
 * @Description: 活动信息
 */
public class EventsActivity extends ListActivity {

	Button btnBack;
	EventsAdapter adapter;
	TextView eventsMsg;
	TextView eventsMsg_2;
	TextView sysMsg;
	TextView sysMsgNone;
	TextView sysNoNet;
	String jsonForEventsMsg;
	String jsonForSysMsg;
	private boolean isFirst = true;
	 /**
	  * Each new instance replaces this in onCreate, so a message reaches the most recently created
	  * list. It is created on the main thread, so handleMessage runs there.
	  */
	 public static MyHandler handler;
	 /**
	  * Set from outside this class; back() does nothing while it is null.
	  */
	 public static FlipperView.OnOpenListener onOpenListener;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_layout);

		// 配置初始化
		initView();
		initEvents();
		
		// isFirst is an instance field that starts true, so each newly created activity takes this
		// branch and downloads the lists.
		if(isFirst){
			initData();
			isFirst = false;
		}else{
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		handler = new MyHandler();
	}

	class MyHandler extends Handler {
		 @Override
		 public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  // Ignores the message code: any message simply redraws the current adapter contents.
		  adapter.notifyDataSetChanged();
		 }
		}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		eventsMsg = (TextView) findViewById(R.id.events_msg);
		eventsMsg_2 = (TextView) findViewById(R.id.events_msg_2);
		sysMsg = (TextView) findViewById(R.id.sys_msg);
		sysMsgNone = (TextView) findViewById(R.id.sys_msg_none);
		sysNoNet = (TextView) findViewById(R.id.sys_msg_no_net);
	}
	

	/**
	 * 初始化数据
	 */
	@SuppressLint("ShowToast")
	private void initData() {
		// With no network, only a toast is shown. The adapter then stays null, and tab clicks
		// change the styling only.
		if (NetworkUtil.hasAvailableNetwork(EventsActivity.this)) {
			// 使用异步加载方法
			new InitDataTask().execute();
		} else {
			Toast.makeText(EventsActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 数据只在onCreate中加载
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加各个Button监听事件
	 */
	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		// 添加活动监听
		eventsMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// eventsMsg and eventsMsg_2 both stand for the events tab. eventsMsg is shown
				// while events are selected and eventsMsg_2 while system messages are selected, so
				// clicking either restores the events-tab look.
				eventsMsg.setVisibility(View.VISIBLE);
				eventsMsg_2.setVisibility(View.GONE);
				eventsMsg.setBackgroundResource(R.drawable.message_button_checked);
				sysMsg.setBackgroundResource(R.drawable.message_button_unchecked);
				
				eventsMsg.setTextColor(Color.parseColor("#ffffff"));
				sysMsg.setTextColor(Color.parseColor("#898989"));
				
				if (sysMsgNone.getVisibility() == View.VISIBLE) {
					sysMsgNone.setVisibility(View.GONE);
				}
				// An empty result is a null or empty string or the JSON text "[]". The hint then
				// shows sysNoNet when there is no network and sysMsgNone otherwise.
				if ((StringUtil.isNull(jsonForEventsMsg))
						|| jsonForEventsMsg.equals("[]")) {
					if(!NetworkUtil.hasAvailableNetwork(getApplicationContext())){
						sysNoNet.setVisibility(View.VISIBLE);
					} else {
						sysMsgNone.setVisibility(View.VISIBLE);
					}
				}
				// adapter exists only after InitDataTask.onPostExecute. Clearing it before
				// processJson keeps the other tab's rows from staying in the list.
				if (adapter != null) {
					setListAdapter(adapter);
					adapter.getList().clear();
					try {
						adapter.processJson(jsonForEventsMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Same steps as the eventsMsg listener; this one is reached while the system-message tab
		// is active.
		eventsMsg_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventsMsg.setVisibility(View.VISIBLE);
				eventsMsg_2.setVisibility(View.GONE);
				eventsMsg.setTextColor(Color.parseColor("#ffffff"));
				sysMsg.setTextColor(Color.parseColor("#898989"));
				eventsMsg.setBackgroundResource(R.drawable.message_button_checked);
				sysMsg.setBackgroundResource(R.drawable.message_button_unchecked);
				if (sysMsgNone.getVisibility() == View.VISIBLE) {
					sysMsgNone.setVisibility(View.GONE);
				}

				if ((StringUtil.isNull(jsonForEventsMsg))
						|| jsonForEventsMsg.equals("[]")) {
					if(!NetworkUtil.hasAvailableNetwork(getApplicationContext())){
						sysNoNet.setVisibility(View.VISIBLE);
					} else {
						sysMsgNone.setVisibility(View.VISIBLE);
					}
				}
				if (adapter != null) {
					setListAdapter(adapter);
					adapter.getList().clear();
					try {
						adapter.processJson(jsonForEventsMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		
		//添加系统消息监听
		sysMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to system messages hides eventsMsg and shows eventsMsg_2 in its
				// unchecked style, so clicking it later returns to the events tab.
				eventsMsg.setVisibility(View.GONE);
				eventsMsg_2.setVisibility(View.VISIBLE);
				sysMsgNone.setVisibility(View.GONE);

				sysMsg.setBackgroundResource(R.drawable.message_button_checked);
				eventsMsg_2.setBackgroundResource(R.drawable.message_button_unchecked);
				eventsMsg_2.setTextColor(Color.parseColor("#898989"));
				sysMsg.setTextColor(Color.parseColor("#ffffff"));

				if ((StringUtil.isNull(jsonForSysMsg))
						|| jsonForSysMsg.equals("[]")) {
					if(!NetworkUtil.hasAvailableNetwork(getApplicationContext())){
						sysNoNet.setVisibility(View.VISIBLE);
					} else {
						sysMsgNone.setVisibility(View.VISIBLE);
					}
				}
				
				if (adapter != null) {
					setListAdapter(adapter);
					adapter.getList().clear();
					try {
						adapter.processJson(jsonForSysMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		// 活动详情
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, final long id) {
				// Only "id" and "isDestroy" are passed. EventDetailsActivity reads a "flag" key,
				// which is therefore false, so its Back returns to this list.
				Bundle b = new Bundle();
				b.putString("id", adapter.getItem(position).getId());
				b.putBoolean("isDestroy", false);
				ChangeViewUtil.change(EventsActivity.this,
						EventDetailsActivity.class, b);
			}
		});
		
		
		
	}

	/**
	 * 物理返回键调用返回方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
        if (onOpenListener != null)
        	onOpenListener.open();
	}
	

	
	class InitDataTask extends AsyncTask<String, String, String> {

		CustomProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		@Override
		protected void onPreExecute() {
			// The list stays hidden until onPostExecute parses the events JSON successfully.
			EventsActivity.this.getListView().setVisibility(View.GONE);
			// 显示加载对话框
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(EventsActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Both requests run one after the other on the background thread, using the city id
			// ConfigUtils holds under "2". The events JSON is returned so the first view shows the
			// events tab, while the system JSON waits in its field for the sysMsg tab.
			jsonForEventsMsg = NetworkUtil.get("jsonSys!allActivity.action?cityId=" + ConfigUtils.getString(EventsActivity.this, "2"),
					EventsActivity.this);
			jsonForSysMsg = NetworkUtil.get("jsonSys!allNews.action?cityId=" + ConfigUtils.getString(EventsActivity.this, "2"),
					EventsActivity.this);
			return jsonForEventsMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				adapter = new EventsAdapter(EventsActivity.this);
				setListAdapter(adapter);
				adapter.getList().clear();
				// If parsing throws, the VISIBLE call below is skipped and the list remains
				// hidden, while finally still dismisses the dialog.
				adapter.processJson(result);
				
				EventsActivity.this.getListView().setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				mpDialog.dismiss();
			}
		}
	}
}

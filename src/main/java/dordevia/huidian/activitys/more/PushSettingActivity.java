/*
 * Edits push notification settings: three on/off rows and an hour range, all held in one
 * PushConfig loaded from the PUSH_CONFIG string in ConfigUtils. The checkboxes are copied back
 * into that object only when leaving, in savePushConfig, which also stores the device id and
 * writes pc.toString() before back() returns to MoreActivityGroup. The hour range is edited in a
 * dialog with two 0 to 23 wheels and is copied into pc as soon as a valid pair is confirmed.
 */
package dordevia.huidian.activitys.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.PushConfig;
import dordevia.huidian.widget.MoreSettingItemView;

import java.lang.reflect.Field;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity extends Activity {

	Button btnBack;
	private MoreSettingItemView moreSettingItemNews;
	private MoreSettingItemView moreSettingItemMsg;
	private MoreSettingItemView moreSettingItemUpdate;
	private MoreSettingItemView moreSettingItemTime;

	/**
	 * Assigned in initData on both the parse path and the fallback path. The time dialog and
	 * savePushConfig both work on this one object.
	 */
	PushConfig pc; // 推送消息设置配置信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_config_layout);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		moreSettingItemNews = (MoreSettingItemView) findViewById(R.id.moreSettingItemNews);
		moreSettingItemMsg = (MoreSettingItemView) findViewById(R.id.moreSettingItemMsg);
		moreSettingItemUpdate = (MoreSettingItemView) findViewById(R.id.moreSettingItemUpdate);
		moreSettingItemTime = (MoreSettingItemView) findViewById(R.id.moreSettingItemTime);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// These rows get no listeners. Their checked state is read only in savePushConfig.
		moreSettingItemNews.setClickable(true);
		moreSettingItemMsg.setClickable(true);
		moreSettingItemUpdate.setClickable(true);

		//选择推送时间段
		moreSettingItemTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(PushSettingActivity.this);
				final View view = factory.inflate(R.layout.view_choose_hour,null);
				final WheelView hourStart = (WheelView) view.findViewById(R.id.hourStart);
				final WheelView hourEnd = (WheelView) view.findViewById(R.id.hourEnd);
				// Both wheels start at 0, so a wheel's item index equals its hour. That lets the
				// saved hours go straight into setCurrentItem and come back out of getCurrentItem.
				hourStart.setViewAdapter(new NumericWheelAdapter(PushSettingActivity.this, 0, 23, "%02d"));
				hourEnd.setViewAdapter(new NumericWheelAdapter(PushSettingActivity.this, 0, 23, "%02d"));
				hourStart.setCurrentItem(pc.getStartHour());
				hourEnd.setCurrentItem(pc.getEndHour());
				DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:  //取消
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE: //确认
							int start = hourStart.getCurrentItem();
							int end = hourEnd.getCurrentItem();
							// An end before the start is refused. Equal hours are accepted, so 0
							// and 0 is stored and shown as all day.
							if(end < start) {
								ToastUtil.show(PushSettingActivity.this, "结束时间不能小于开始时间");
								try { //标记为false,使对话框保持打开
								     // The field is read from the dialog's superclass, Dialog.
								     // Setting it to false makes the dismiss that follows this
								     // button click do nothing, so the dialog stays up for another
								     // choice.
								     Field field =   dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								     field.setAccessible(true);
								     field.set(dialog, false);
								} catch(Exception e) {   
									e.printStackTrace();
								 }  
								// This break leaves the switch before the reset below, so the
								// field stays false until a valid pair is confirmed.
								break;
							} else {
								pc.setStartHour(start);
								pc.setEndHour(end);
								if(pc.getStartHour() == 0 && pc.getEndHour() == 0)
									moreSettingItemTime.setValue("全天");
								else 
									moreSettingItemTime.setValue(pc.getStartHour()+"时-"+pc.getEndHour()+"时");
							}
							try { //标记为true,使对话框可以关闭
							     // Restores the field so that the dismiss below, and the one that
							     // follows the button click, actually close the dialog.
							     Field field =   dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							     field.setAccessible(true);
							     field.set(dialog, true);
							} catch(Exception e) {   
								e.printStackTrace();
							 }  
							dialog.dismiss();
						}
					}
				};
				// Built on getParent(), the enclosing activity when this screen runs inside an
				// activity group.
				AlertDialog aDialog = new AlertDialog.Builder(getParent()).setTitle("选择推送时间段").setView(view)
						.setPositiveButton("确定", onclick)
						.setNegativeButton("取消", onclick)
						.create();
				aDialog.show();
			}
		});

	}

	private void initData() {
		try {
			// 还没有保存过配置时用默认配置(全部开启, 全天)
			String json = ConfigUtils.getString(this, "PUSH_CONFIG");
			L.d("读取消息推送配置信息",json);
			pc = new PushConfig(new JSONObject(StringUtil.isNull(json) ? "{}" : json));
			// A flag counts as on only when it equals 1.
			moreSettingItemNews.setChecked(pc.getNews() == 1);
			moreSettingItemMsg.setChecked(pc.getMsg() == 1);
			moreSettingItemUpdate.setChecked(pc.getUpdate() == 1);
			
			//推送时间
			if(pc.getStartHour() == 0 && pc.getEndHour() == 0)
				moreSettingItemTime.setValue("全天");
			else
				moreSettingItemTime.setValue(pc.getStartHour()+"时-"+pc.getEndHour()+"时");
		} catch (JSONException e) {
			L.e("加载消息推送配置失败", e.getMessage());
			// 保存的配置无法读取：用默认配置(全部开启, 全天)，与布局的初始显示相同
			pc = new PushConfig("", 1, 1, 1, 0, 0);
		}
	}

	private void savePushConfig() {
		if (pc != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			// Every save overwrites the device token with the current device id.
			pc.setDeviceToken(deviceId);
			pc.setNews(moreSettingItemNews.getChecked() ? 1 : 0);
			pc.setMsg(moreSettingItemMsg.getChecked() ? 1 : 0);
			pc.setUpdate(moreSettingItemUpdate.getChecked() ? 1 : 0);
			try {
				// A failed write is only logged, and back() still leaves the screen.
				ConfigUtils.put(PushSettingActivity.this, "PUSH_CONFIG",pc.toString());
			} catch (Exception e) {
				L.e("保存消息推送设置失败", e.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		savePushConfig();
		ChangeViewUtil.change(this, MoreActivityGroup.class);
	}
}

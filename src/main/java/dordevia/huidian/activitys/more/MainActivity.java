/*
 * Builds the More tab's settings list: account, current city, push settings, about, feedback, a
 * list-image toggle and a read-only user id, each filled from ConfigUtils. Row clicks open other
 * screens through ChangeViewUtil, and the account row picks the login page or the user page
 * depending on whether a token is saved. The static handler, created in onCreate, lets other code
 * ask this screen to re-read its account, city and id rows; any message triggers that refresh,
 * whatever its what value. Back, from the button or the key, calls the static onOpenListener when
 * one has been set.
 */
package dordevia.huidian.activitys.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.CityListActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.search.SearchResultActivity;
import dordevia.huidian.activitys.takeout.TakeoutMainActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.activitys.user.UserMainActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.widget.MoreSettingItemView;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Null until the first onCreate, and replaced on every onCreate, so senders that reach it
	 * earlier find null.
	 */
	public static MyHandler handler;
	private MoreSettingItemView moreSettingItemChangeCity;
	private MoreSettingItemView moreSettingItemPushSetting;
	private MoreSettingItemView moreSettingItemAbout;
	private MoreSettingItemView moreSettingItemMyAccount;
	private MoreSettingItemView moreSettingItemFeed;
	private MoreSettingItemView moreSettingItemShowBizImg;
	private MoreSettingItemView moreSettingMyUuid;
	private Button btnBack;
	/**
	 * Set from outside this class. While it is null, back() does nothing.
	 */
	public static FlipperView.OnOpenListener onOpenListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_main_layout);
		initView();
		initEvents();
		initData();
		handler = new MyHandler();
		Constant.ACTIVITY_GROUP_HOME = true;
		// 用户登录
		String userId = ConfigUtils.getString(this, "USER_ID");
		// An empty USER_ID shows the not-logged-in label; otherwise the raw id is shown.
		if (StringUtil.isNull(userId)) {
			moreSettingItemMyAccount.setValue("未登录");
		} else {
			moreSettingItemMyAccount.setValue(userId);
		}
		// 当前城市
		changeCityValue();
		//用户唯一标识
		moreSettingMyUuid.setValue(ConfigUtils.getString(this, "USER_UID"));
		
	}

	private void initData() {
		changeCityValue();
		boolean checked = ConfigUtils.getBoolean(this, "LIST_IMAGE_VISIBLE");
		moreSettingItemShowBizImg.setChecked(checked);
	}

	private void initView() {
		moreSettingItemChangeCity = (MoreSettingItemView) findViewById(R.id.moreSettingItemChangeCity);
		moreSettingItemAbout = (MoreSettingItemView) findViewById(R.id.moreSettingItemAbout);
		moreSettingItemFeed = (MoreSettingItemView) findViewById(R.id.moreSettingItemFeed);
		moreSettingItemMyAccount = (MoreSettingItemView) findViewById(R.id.moreSettingItemMyAccount);
		moreSettingItemShowBizImg = (MoreSettingItemView) findViewById(R.id.moreSettingItemShowBizImg);
		moreSettingItemPushSetting = (MoreSettingItemView) findViewById(R.id.moreSettingItemPushSetting);
		moreSettingMyUuid = (MoreSettingItemView) findViewById(R.id.moreSettingMyUuid);
		btnBack = (Button) findViewById(R.id.btnBack_more);
	}

	private void initEvents() {
		moreSettingItemChangeCity.setClickable(true);
		moreSettingItemChangeCity.setOnClickListener(this);

		moreSettingItemAbout.setClickable(true);
		moreSettingItemAbout.setOnClickListener(this);

		moreSettingItemFeed.setClickable(true);
		moreSettingItemFeed.setOnClickListener(this);

		moreSettingItemMyAccount.setClickable(true);
		moreSettingItemMyAccount.setOnClickListener(this);

		moreSettingItemShowBizImg.setClickable(true);
		// The listener sits on the row's inner checkbox, not on the row. Each change persists
		// LIST_IMAGE_VISIBLE and raises the static isImageStateChange flag on three list screens,
		// so each of them can tell the setting changed.
		moreSettingItemShowBizImg.getCheckbox().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ConfigUtils.put(MainActivity.this,
								"LIST_IMAGE_VISIBLE", isChecked);
						ShangXunActivity1.isImageStateChange = true;
						SearchResultActivity.isImageStateChange = true;
						TakeoutMainActivity.isImageStateChange = true;
					}
				});

		moreSettingItemPushSetting.setClickable(true);
		moreSettingItemPushSetting.setOnClickListener(this);
		
		moreSettingMyUuid.setClickable(false); //只读

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The city row uses ChangeViewUtil.change, while the other rows use jump. A view id not
		// listed here does nothing.
		if (v.getId() == R.id.moreSettingItemChangeCity) {
			ChangeViewUtil.change(this, CityListActivity.class);
		} else if (v.getId() == R.id.moreSettingItemPushSetting) {
			ChangeViewUtil.jump(this, PushSettingActivity.class);
		} else if (v.getId() == R.id.moreSettingItemAbout) {
			ChangeViewUtil.jump(this, AboutUsActivity.class);
		} else if (v.getId() == R.id.moreSettingItemFeed) {
			ChangeViewUtil.jump(this, FeedbackActivity.class);
		} else if (v.getId() == R.id.moreSettingItemMyAccount) {
			// The saved token, not USER_ID, decides the target, so an empty token goes to
			// LoginActivity even if USER_ID is still set.
			String token = ConfigUtils.getString(this, "USER_TOKEN");
			if (StringUtil.isNull(token)) {
				ChangeViewUtil.jump(this, LoginActivity.class);
			} else {
				ChangeViewUtil.jump(this, UserMainActivity.class);
			}
		}
	}

	private void changeCityValue() {
		String cityName = ConfigUtils.getString(this, "CITY_NAME_SELECTED");
		moreSettingItemChangeCity.setValue(cityName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the other screens in this package, back() runs on every ACTION_DOWN of the back
		// key, repeats included, and the event still goes on to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (onOpenListener != null)
			onOpenListener.open();
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what and msg.obj are ignored. Every message re-reads the same three values that
			// onCreate sets.
			super.handleMessage(msg);
			String userId = ConfigUtils.getString(MainActivity.this, "USER_ID");
			if (StringUtil.isNull(userId)) {
				moreSettingItemMyAccount.setValue("未登录");
			} else {
				moreSettingItemMyAccount.setValue(userId);
			}
			//当前城市
			changeCityValue();
			//用户唯一标识
			moreSettingMyUuid.setValue(ConfigUtils.getString(MainActivity.this, "USER_UID"));
		}

	}

}

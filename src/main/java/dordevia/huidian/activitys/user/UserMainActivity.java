/*
 * User centre screen. onCreate finds the views, wires the back button and grid clicks, fills the
 * grid with two entries, then shows a welcome line. Grid positions follow the order in which
 * initData adds items: position 0 opens BussMainActivity and position 1 opens
 * ChangePasswordActivity. Back goes to MoreActivityGroup.
 */
package dordevia.huidian.activitys.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.BussMainActivity;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户中心：登录后的个人主页，进入我的商务(商家使用)和修改密码
 */
public class UserMainActivity extends Activity {

	Button btnBack;
	TextView txtWelcome;
	GridView gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main_layout);
		initView();
		initEvents();
		initData();
		// 欢迎语：有昵称显示昵称，否则显示账号（DesktopActivity中的界面只到onStart）
		String name = ConfigUtils.getString(this, "USER_NICKNAME");
		// Falls back to the stored account id when StringUtil.isNull rejects the nickname.
		// Example: no nickname and id abc shows 欢迎您，abc.
		if (StringUtil.isNull(name)) {
			name = ConfigUtils.getString(this, "USER_ID");
		}
		txtWelcome.setText("欢迎您，" + name);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txtWelcome = (TextView) findViewById(R.id.txtWelcome);
		gv = (GridView) findViewById(R.id.funGrid);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any other position does nothing. A new grid item needs a case here at the same
				// index as in initData.
				switch (position) {
				// 我的商务
				case 0:
					ChangeViewUtil.change(UserMainActivity.this, BussMainActivity.class);
					break;
				// 修改密码
				case 1:
					ChangeViewUtil.change(UserMainActivity.this, ChangePasswordActivity.class);
					break;
				}
			}
		});
	}

	private void initData() {
		// Each map becomes one grid cell. SimpleAdapter copies ItemImage into R.id.icon and
		// ItemText into R.id.text, matching the two arrays by position.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.type8);
		map.put("ItemText", "我的商务");
		lstImageItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.type10);
		map.put("ItemText", "修改密码");
		lstImageItem.add(map);
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.user_main_item, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.icon, R.id.text });
		gv.setAdapter(saImageItems);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down is consumed; repeats from a held key go to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回更多
	private void back() {
		ChangeViewUtil.change(this, MoreActivityGroup.class);
	}
}

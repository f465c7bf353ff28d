/*
 * Shows the branches where an offer can be used, and a tapped row expands to show address, route
 * and phone actions. onCreate takes the branch list from the first element of the "list" extra and
 * keeps the "count" extra only to hand it back to ProductDetails on return. Address opens the map
 * screen with the branch. Route stores start and end points on the application object before
 * opening the route screen. Phone posts a message to DesktopActivity's static handler.
 */
package dordevia.huidian.hot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.MainActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.adapter.StoresAdapter;
import dordevia.huidian.domain.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用分店列表(extra list 的第一项是分店列表)：点击一行展开详情，
 * 详情里的地址打开地图，乘车路线打开路线查询，电话拨号
 */
public class StoresActivity extends Activity {

	Button btnBack;
	TextView titleText;
	ListView listView;
	List<Store> list = new ArrayList<Store>();
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_layout);
		Bundle b = getIntent().getExtras();
		// 分店列表包在一个ArrayList中传来
		ArrayList wrap = b.getParcelableArrayList("list");
		// Element 0 must be a List of Store objects; it replaces the empty field list, and its
		// size fills the title, so three branches show 可用分店(3家).
		list = (List<Store>) wrap.get(0);
		count = b.getString("count");
		initView();
		initEvents();
		titleText.setText("可用分店(" + list.size() + "家)");
		listView.setAdapter(new StoresAdapter(list));
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		titleText = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.stores_list);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 展开或收起这一行的详情
				View details = view.findViewById(R.id.details);
				if (details.getVisibility() == View.VISIBLE) {
					details.setVisibility(View.GONE);
					return;
				}
				// The three listeners are attached only when a row expands, and each expand binds
				// them to the store at the tapped position.
				details.setVisibility(View.VISIBLE);
				// final so the anonymous listeners below can capture it.
				final Store store = list.get(position);
				view.findViewById(R.id.company_address).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toAddress(store);
					}
				});
				view.findViewById(R.id.company_route).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toRoute(store);
					}
				});
				view.findViewById(R.id.company_tel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// what=6 由DesktopActivity拨号
						Message message = new Message();
						// The phone numbers travel as message.obj; DesktopActivity.handler must be
						// set before a tap, because it is dereferenced directly.
						message.what = Globle.TO_TEL;
						message.obj = store.getTels();
						DesktopActivity.handler.sendMessage(message);
					}
				});
			}
		});
	}

	// 在地图上显示分店，地图返回到这里
	private void toAddress(Store store) {
		Bundle b = new Bundle();
		b.putString("from", "StoresActivity");
		// putSerializable requires Store to be Serializable; the full branch record goes to the
		// map screen.
		b.putSerializable("company", store);
		b.putBoolean("isDestroy", false);
		ChangeViewUtil.change(this, BusinessMapAddressActivity.class, b);
	}

	// 从当前位置到分店的路线，路线界面返回到这里(index_jump 2)
	private void toRoute(Store store) {
		// Coordinates become GeoPoint microdegrees: latitude 39.915 times 1e6 gives 39915000, and
		// the int cast truncates toward zero. MyApplication.loc must already hold a location.
		GeoPoint startPoint = new GeoPoint((int) (MyApplication.loc.getLatitude() * 1e6),
				(int) (MyApplication.loc.getLongitude() * 1e6));
		// The branch keeps latitude and longitude as strings, so a non-numeric value throws
		// NumberFormatException here.
		GeoPoint endPoint = new GeoPoint((int) (Double.parseDouble(store.getGpsLat()) * 1e6),
				(int) (Double.parseDouble(store.getGpsLong()) * 1e6));
		((MyApplication) getApplicationContext()).setGeoPoints(new GeoPoint[] { startPoint, endPoint });
		// The two points travel on the application object rather than in this bundle, so they are
		// set before the screen switch.
		Bundle b = new Bundle();
		b.putString("destination", store.getName());
		b.putInt("index_jump", 2);
		b.putBoolean("isDestroy", false);
		ChangeViewUtil.change(this, MainActivity.class, b);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回到产品详情
	private void back() {
		// count goes back to ProductDetails unchanged.
		Bundle b = new Bundle();
		b.putString("count", count);
		ChangeViewUtil.change(this, ProductDetails.class, b);
	}
}

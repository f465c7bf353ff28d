/*
 * Shows the takeout cart for one delivery company. initData reads the company id, the delivery fee
 * as text, the dish subtotal, the portion count, the dish list with per-dish quantities, and the
 * phone numbers from the extras, then shows the total including the fee. List rows whose position
 * falls below the size of list_sum act as dish rows with plus and minus buttons that change the
 * quantity, the count and the price; the rows after them dial a number. The back button rebuilds
 * the extras without the fee and returns to TakeoutDetailsActivity.
 */
package dordevia.huidian.activitys.takeout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.TakeoutOrderMainList;
import dordevia.huidian.adapter.TakeoutOrderTelListAdapter;
import dordevia.huidian.domain.DishEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖点餐
 * 
 * @ClassName: TakeoutOrder
 */
public class TakeoutOrder extends Activity {
	private ListView order_list;
	private Button takeoutCompanybtnBack;

	private TakeoutOrderMainList orderAdapter;
	private TakeoutOrderTelListAdapter telAdapter;
	private Bundle b = new Bundle();

	private TextView takeout_text; // 外卖费用
	/**
	 * The delivery fee as a number, parsed once and later used to remove the fee from prices
	 * again.
	 */
	private Double takeout;
	private TextView text_fenshu; // 总份数
	private TextView textview_sum; // 总价格
	private String id; // 外卖公司id
	/**
	 * Always includes the fee; the back handler subtracts it before passing the subtotal on.
	 */
	private Double prices; // 总价格（含送餐费）
	private int total; // 份数

	private List<DishEntity> list_bundle = new ArrayList<DishEntity>();
	/**
	 * Quantity of each dish as text, in the same order as list_bundle; the plus and minus handlers
	 * write into it by row position.
	 */
	private List<String> list_sum = new ArrayList<String>();
	private List<String> list_tels = new ArrayList<String>();
	private String takoutprice;
	private RelativeLayout relativelayout_main;
	private ImageView imageview;
	private String[] tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeout_order);
		initData();
		initEvent();
	}

	private void initData() {
		takeout_text = (TextView) findViewById(R.id.takeout_text);
		text_fenshu = (TextView) findViewById(R.id.text_fenshu);
		textview_sum = (TextView) findViewById(R.id.textview_sum);
		order_list = (ListView) findViewById(R.id.order_list);
		relativelayout_main = (RelativeLayout) findViewById(R.id.relativelayout_main);
		takeoutCompanybtnBack = (Button) findViewById(R.id.takeoutCompanybtnBack);
		imageview=(ImageView) findViewById(R.id.imageview);
		Intent intent = getIntent();
		b = intent.getExtras();
		id = b.getString("takeoutCompanyId");
		takoutprice = b.getString("takoutprice");
		takeout_text.setText("（含送餐费" + takoutprice + "元）");
		// The fee text must be numeric; null or any other text makes parseDouble throw here.
		takeout = Double.parseDouble(takoutprice);
		// A subtotal of 30.0 with a fee of "5" gives a displayed total of ￥35.0; a missing
		// subtotal reads as 0.0.
		prices = b.getDouble("prices") + takeout;
		total = b.getInt("total");
		textview_sum.setText("￥" + prices);
		tel = b.getStringArray("tel");
		// The extras must carry a phone array, because a null array fails here.
		int telCount = tel.length;
		for (int i = 0; i < telCount; i++) {
			list_tels.add(tel[i]);
		}
		list_sum.clear();
		list_bundle.clear();

		list_sum = b.getStringArrayList("list_sum");
		// The dish list arrives wrapped as the only element of a parcelable list; the back handler
		// wraps it the same way.
		ArrayList list = b.getParcelableArrayList("list_bundle");
		list_bundle = (List<DishEntity>) list.get(0);
		text_fenshu.setText("共" + total);

		// An empty cart shows only the placeholder image and hides the order layout.
		if (list_bundle.size() == 0) {
			imageview.setVisibility(View.VISIBLE);
			relativelayout_main.setVisibility(View.GONE);
		} else {
			imageview.setVisibility(View.GONE);
			relativelayout_main.setVisibility(View.VISIBLE);
		}
		orderAdapter = new TakeoutOrderMainList(list_sum, list_bundle, list_tels);
		order_list.setAdapter(orderAdapter);
	}

	private void initEvent() {
		takeoutCompanybtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				ArrayList list = new ArrayList(); // 声明一个存放ArrayList的对象
				list.add(list_bundle);
				b.putParcelableArrayList("list_bundle", list);
				b.putStringArrayList("list_sum", (ArrayList<String>) list_sum);
				b.putStringArray("tel", tel);
				b.putString("takeoutCompanyId", id);
				b.putBoolean("true", true);
				// Sends the subtotal without the fee: 35.0 - 5.0 sends 30.0.
				if (prices > 0.0) {
					b.putDouble("prices", prices - takeout);
				} else {
					b.putDouble("prices", 0.0);
				}
				b.putInt("total", total);
				ChangeViewUtil
						.change(TakeoutOrder.this, TakeoutDetailsActivity.class, b);
			}
		});
		order_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				final int position_temp = position;
				// Plus and minus listeners are attached only when a row is tapped, so the buttons
				// respond only after their row has been tapped once, and each tap replaces the
				// previous listeners.
				if (position < list_sum.size()) {
					final TextView textview = (TextView) itemView
							.findViewById(R.id.textView1);
					ImageView order_jian = (ImageView) itemView
							.findViewById(R.id.takeout_jian);
					ImageView order_jia = (ImageView) itemView
							.findViewById(R.id.takeout_jia);
					order_jian.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							int fenshu = Integer.parseInt(textview.getText().toString());
							// Decrements only from 1 or more, so a quantity never drops below 0;
							// at 0 the count and the price are left unchanged.
							if (fenshu >= 1) {
								fenshu--;
								textview.setText(fenshu + "");
								list_sum.set(position_temp, String.valueOf(fenshu));
								total -= 1;
								text_fenshu.setText("共" + total);
								// Removes one unit price: 35.0 with a 10.0 dish becomes 25.0.
								prices = prices- list_bundle.get(position_temp).getPrice();
								// When only the fee remains, the total shows as ￥0.0 instead of
								// the fee; this relies on an exact double comparison.
								if (prices.doubleValue() == takeout.doubleValue()) {
									textview_sum.setText("￥0.0");
								} else {
									textview_sum.setText("￥"+ String.valueOf(prices));
								}
							} else {
								textview.setText("0");
							}

						}
					});
					order_jia.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int fenshu = Integer.parseInt(textview.getText().toString());
							fenshu++;
							list_sum.set(position_temp, String.valueOf(fenshu));
							textview.setText(fenshu + "");
							total += 1;
							text_fenshu.setText("共" + total);
							prices += list_bundle.get(position_temp).getPrice();
							textview_sum.setText("￥" + String.valueOf(prices));
						}
					});
				} else {
					final TextView textview1 = (TextView) itemView.findViewById(R.id.dail);
					TextView text_tel = (TextView) itemView.findViewById(R.id.text_tel);
					// Drops the hyphens, so "12-34" dials "1234".
					String[] numberarray = text_tel.getText().toString().split("-");
					int length = numberarray.length;
					String number = "";
					for (int j = 0; j < length; j++) {
						if (numberarray[j] != null) {
							number += numberarray[j];
						}
					}
					// 用intent启动拨打电话
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + number));
					startActivity(intent);
				}
			}
		});
	}
}

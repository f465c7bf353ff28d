/*
 * Shows one takeout restaurant's menu as two lists, categories on the left and the chosen
 * category's dishes on the right, with plus and minus buttons per dish that keep a running cart.
 * initData reads the restaurant id from the intent extras, restores a cart passed back in those
 * extras, and, when a network is available, starts InitDataAsyncTask. That task fetches the
 * TakeoutCompany in the background, then fills the category and dish lists and attaches the list
 * adapters on the UI thread. The cart lives in the parallel lists list_bundle and list_sum,
 * maintained by judge, plus the totals total and prices. All four are handed on to the details and
 * order screens. Scroll positions are recorded when scrolling stops and reapplied each time an
 * adapter is replaced.
 */
package dordevia.huidian.activitys.takeout;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.Takeout_right_list_adapter;
import dordevia.huidian.adapter.takeout_left_list_adapter;
import dordevia.huidian.biz.TakeoutCompanyService;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.domain.DishEntity;
import dordevia.huidian.domain.TakeoutCompany;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TakeoutDetailsActivity extends Activity {
	Button back;
	Button detail;
	String id;
	/**
	 * Phone numbers of the loaded restaurant, sent to the order screen under "tel"; null until the
	 * load task has finished.
	 */
	private String[] tel;
	CustomProgressDialog mpDialog;
	Intent intent;
	/**
	 * Category text currently shown in the right list: the first category after loading, then the
	 * text of whichever left row was tapped.
	 */
	public String menuType;
	private takeout_left_list_adapter leftadapter;
	private Takeout_right_list_adapter rightadapter;

	/**
	 * Every dish from all of the restaurant's menus in one flat list; null until the load task has
	 * finished.
	 */
	List<DishEntity> list_dishEntity;
	ListView listview_left;
	ListView listview_right;
	RelativeLayout relativeLayout;
	ImageView imageview_jia;
	ImageView imageview_jian;
	TextView textview_shuliang;
	TextView textview_sum;
	TextView text_sum_total;
	TextView text_fenshu;
	TextView text_xiadan;
	// 需要的参数
	public int total = 0;
	/**
	 * Running sum of the unit prices of dishes added, lowered by one unit price on each minus.
	 */
	public double prices = 0.0;
	/**
	 * The same list instance is cleared and refilled with the dishes of menuType, and each new
	 * right adapter is given it.
	 */
	private List<DishEntity> list_right = new ArrayList<DishEntity>();
	private int takeout_fenshu = 0;
	/**
	 * Parallel to list_sum: index i here is a dish and list_sum.get(i) is its count as a string;
	 * judge matches entries by dish name.
	 */
	private List<DishEntity> list_bundle = new ArrayList<DishEntity>();
	private List<String> list_sum = new ArrayList<String>();

	Button companydetails;

	InitDataAsyncTask initDataAsyncTask;
	int count = 0;
	int telsNumCount = 0;
	int telsPosition = 0;

	// 监听左边listView选择的哪一条
	private int left_position = 0;
	/**
	 * Index of the last tapped row in the right list, with -1 meaning none; reset when the
	 * category changes and passed to each new right adapter.
	 */
	private int right_position = -1;
	/**
	 * Scroll state saved by the scroll listeners and reapplied with setSelectionFromTop after an
	 * adapter swap, so the list does not jump back to the top.
	 */
	private int rightFirstVisibleTop = 0;
	private int leftFirstVisibleTop = 0;
	private int rightFirstVisible = 0;
	private int leftFirstVisible = 0;

	/**
	 * Category names from getSubType, in the same order, used as the left list's data.
	 */
	private List<String> list_string;

	// 用来判断是否有从外卖详情页过来
	boolean returning;

	/** 本活动Activity持有的外卖公司类 **/
	TakeoutCompany takeoutCompany = null;
	boolean isAsyncTaskCancelled = false;
	private String companyAddress;
	private String companyName;
	private String companyTime;
	private String companyIntro;
	private String companyPhotos;
	private String companyRange;
	/**
	 * Delivery price string from the loaded company, passed to the order screen under the key
	 * "takoutprice".
	 */
	private String takeoutprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_takeout_company_detail);
		// 初始化等待动画对话框
		mpDialog = CustomProgressDialog.createDialog(this);
		if (mpDialog == null) {
			mpDialog = CustomProgressDialog.createDialog(this);
			mpDialog.setMessage("");
			mpDialog.setCancelable(true);
		}
		mpDialog.show();

		// initView must run first because initEvents and initData both use the views it looks up;
		// the dialog shown above is dismissed only in onPostExecute after a successful load.
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		View v = LayoutInflater.from(this).inflate(R.layout.activity_right_item,
				null);
		back = (Button) findViewById(R.id.takeoutCompanybtnBack);
		detail = (Button) findViewById(R.id.companydetails);
		// 初始化listView左边
		listview_left = (ListView) findViewById(R.id.listview_left);
		listview_right = (ListView) findViewById(R.id.listview_right);
		text_sum_total = (TextView) findViewById(R.id.text_sum_price);
		text_fenshu = (TextView) findViewById(R.id.text_sum_fenshu);
		text_xiadan = (TextView) findViewById(R.id.xiadan);
	}

	private void initEvents() {
		// Both this button and the Back key hand over to TakeoutMainActivity through
		// ChangeViewUtil.change.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeViewUtil.change(TakeoutDetailsActivity.this,
						TakeoutMainActivity.class);
			}
		});

		detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler reads takeoutCompany, which is set only by the load task: before it
				// has loaded (still loading, offline, or failed) the tap does nothing.
				if (takeoutCompany == null) {
					return;
				}
				// Besides the company fields, the bundle carries the cart state (prices, total,
				// list_bundle, list_sum), under the same keys that initData reads back when the
				// "true" extra is set.
				Bundle b = new Bundle();
				b.putString("Address", takeoutCompany.getAddr());
				b.putString("Name", takeoutCompany.getName());
				b.putString("Time", takeoutCompany.getTakeoutTime());
				b.putString("Intro", takeoutCompany.getIntro());
				b.putString("PicURL", takeoutCompany.getPicURL());
				b.putString("Range", takeoutCompany.getRange());
				b.putString("takeoutCompanyId", id);
				b.putDouble("prices", prices);
				b.putInt("total", total);
				// list_bundle is wrapped as the single element of an ArrayList to fit
				// putParcelableArrayList; initData unwraps it with list.get(0).
				ArrayList<List<DishEntity>> list = new ArrayList<List<DishEntity>>();
				list.add(list_bundle);
				b.putParcelableArrayList("list_bundle", (ArrayList) list);
				b.putStringArrayList("list_sum", (ArrayList<String>) list_sum);
				ChangeViewUtil.change(TakeoutDetailsActivity.this,
						TakeoutCompanyDetails.class, b);
			}
		});
		text_xiadan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order screen needs the loaded restaurant's fee and phone numbers.
				if (takeoutCompany == null) {
					return;
				}
				// 将你点击的东西传递过去
				Bundle bundle = new Bundle();
				ArrayList<List<DishEntity>> list = new ArrayList<List<DishEntity>>();
				list.add(list_bundle);
				bundle.putParcelableArrayList("list_bundle",
						(ArrayList) list);
				bundle.putStringArrayList("list_sum",
						(ArrayList<String>) list_sum);
				bundle.putStringArray("tel", tel);
				bundle.putString("takeoutCompanyId", id);
				bundle.putDouble("prices", prices);
				bundle.putInt("total", total);
				bundle.putString("takoutprice", takeoutprice);
				ChangeViewUtil.change(TakeoutDetailsActivity.this,
						TakeoutOrder.class, bundle);

			}
		});
		// 实现当前自动打开的当前位置
		listview_left.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// leftFirstVisible is taken only when scrolling stops. leftFirstVisibleTop is the
				// pixel offset of the first visible child, or 0 if the list has no children.
				if (scrollState == SCROLL_STATE_IDLE) {
					leftFirstVisible = listview_left.getFirstVisiblePosition();
				}
				View v = listview_left.getChildAt(0);
				leftFirstVisibleTop = (v == null) ? 0 : v.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Tapping a category rebuilds the right list for it and replaces both adapters, since the
		// selected index is passed to each adapter's constructor.
		listview_left.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// 我需要左边点击之后右边需要改变数据
				TextView text = (TextView) v
						.findViewById(R.id.activity_takeout_company_detail_left);
				left_position = position;
				right_position = -1;
				// The category comes from the row's visible text, so dishes match only when
				// getMenuType equals that text exactly.
				menuType = text.getText().toString();
				list_right.clear();
				for (int i = 0; i < list_dishEntity.size(); i++) {
					if (list_dishEntity.get(i).getMenuType()
							.equals(menuType)) {
						list_right.add(list_dishEntity.get(i));
					}
				}
				rightadapter = new Takeout_right_list_adapter(list_right,
						list_bundle, list_sum, right_position);
				listview_right.setAdapter(rightadapter);

				leftadapter = new takeout_left_list_adapter(list_string,
						left_position);
				listview_left.setAdapter(leftadapter);
				// The new left adapter would start at the top, so the offset saved when scrolling
				// last stopped is restored.
				listview_left.setSelectionFromTop(leftFirstVisible, leftFirstVisibleTop);
			}

		});
		listview_right.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					rightFirstVisible = listview_right.getFirstVisiblePosition();
				}
				View v = listview_right.getChildAt(0);
				rightFirstVisibleTop = (v == null) ? 0 : v.getTop();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listview_right.setOnItemClickListener(new OnItemClickListener() {

			// Each tap looks up the row's views and attaches plus and minus listeners to that row,
			// so the buttons work only on a row that has been tapped.
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// 点击之后listview_right的背景改变
				final ImageView imageview_checked = (ImageView) v
						.findViewById(R.id.checked);
				final TextView textview1 = (TextView) v
						.findViewById(R.id.textView1);
				final TextView text_right_price = (TextView) v
						.findViewById(R.id.text_right_price);
				final TextView text_sum = (TextView) v
						.findViewById(R.id.text_sum);
				final ImageView imageview_jia = (ImageView) v
						.findViewById(R.id.takeout_jia);
				final ImageView imageview_jian = (ImageView) v
						.findViewById(R.id.takeout_jian);
				imageview_jia.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The count is read from textview1 and the unit price from the text after
						// "¥". For example, "¥12.5" splits to "" and "12.5", giving 12.5; a count
						// of 2 becomes 3, the row shows "¥37.50", total rises by 1 and prices by
						// 12.5.
						String str = textview1.getText().toString();
						String str_price = text_right_price.getText()
								.toString();
						double sum = Double.parseDouble(str);
						double price = Double
								.parseDouble(str_price.split("¥")[1]);
						if (sum >= 0) {
							sum += 1;
							int sumint = (int) sum;
							textview1.setText(String.valueOf(sumint));
							text_sum.setText("¥" + String.valueOf(sum * price)
									+ "0");
							total++;
							prices += price;
							text_sum_total.setText("¥"
									+ String.valueOf(prices));
							text_fenshu.setText("共" + total + "份");
							sumint = (int) sum;
							// judge updates the cart entry for this dish with the new count.
							judge(list_right.get(position),
									String.valueOf(sumint));
							imageview_checked.setVisibility(View.VISIBLE);
						} else {
							text_sum.setText("¥0.0");
						}
					}
				});
				imageview_jian.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String str = textview1.getText().toString();
						String str_price = text_right_price.getText()
								.toString();
						double sum = Double.parseDouble(str);
						double price = Double
								.parseDouble(str_price.split("¥")[1]);
						// The count never goes below zero. For example, a count of 1 at price 8.0
						// becomes 0, the checkmark is hidden, the row shows "¥0.00", total drops
						// by 1 and prices by 8.0.
						if (sum >= 1) {
							sum -= 1;
							int sumint = (int) sum;
							textview1.setText(String.valueOf(sumint));
							if (sum == 0) {
								imageview_checked.setVisibility(View.INVISIBLE);
							}
							text_sum.setText("¥" + String.valueOf(sum * price)
									+ "0");
							// total is lowered only while it is at least 1, so it never goes
							// negative.
							if (total >= 1) {
								total -= 1;
								prices -= 1 * price;
							} else {
								total = 0;
							}
							text_sum_total.setText("¥"
									+ String.valueOf(prices) + "0");
							text_fenshu.setText("共" + total + "份");
							sumint = (int) sum;
							judge(list_right.get(position),
									String.valueOf(sumint));
						} else {
							imageview_checked.setVisibility(View.INVISIBLE);
							text_sum.setText("¥0.0");
						}
					}
				});
				// On the first tap of a new row, the adapter is rebuilt with that index and the
				// saved scroll is reapplied; tapping the same row again skips this and keeps the
				// listeners just attached.
				if (right_position != position) {
					right_position = position;
					rightadapter = new Takeout_right_list_adapter(list_right,
							list_bundle, list_sum, right_position);
					listview_right.setAdapter(rightadapter);
					listview_right.setSelectionFromTop(rightFirstVisible, rightFirstVisibleTop);
					// 新适配器换掉了上面接好加减的那一行：排好新行后在新行上再点一次，加减接到新行上
					listview_right.post(new Runnable() {
						public void run() {
							// The child index is the adapter position minus the first visible
							// position; for example, position 7 with row 5 first on screen gives
							// child 2. The re-click finds right_position equal to position, so it
							// only attaches listeners and does not post again.
							View row = listview_right.getChildAt(position - listview_right.getFirstVisiblePosition());
							listview_right.performItemClick(row, position, position);
						}
					});
				}

			}
		});
	}

	/**
	 * Applies a dish's new count to the parallel cart lists, matching dishes by getName. A count
	 * of "0" removes that name's entries, an existing name gets its count set, and a name not yet
	 * present is appended with "1". For example, on an empty cart a first plus appends the dish
	 * with "1", and a second plus sets it to "2".
	 */
	private void judge(DishEntity dishentity, String total) {
		// 如果一开始就是零的
		if (list_bundle.size() == 0) {
			if (!total.equals("0")) {
				list_bundle.add(dishentity);
				list_sum.add("1");
			}

		} else {
			if (total.equals("0")) {// 判断total是零的情况
				for (int i = 0; i < list_bundle.size(); i++) {
					if (dishentity.getName().equals(
							list_bundle.get(i).getName())) {
						list_bundle.remove(i);
						list_sum.remove(i);
					}
				}
			} else {
				// 不是0就应该考虑他是不是里面本来就存在的
				int i = 0;
				for (; i < list_bundle.size();) {
					if (dishentity.getName().equals(
							list_bundle.get(i).getName())) {
						break;
					}
					i++;
				}
				if (i == list_bundle.size()) {
					list_bundle.add(dishentity);
					list_sum.add("1");
				} else {
					list_sum.set(i, total);
				}
			}
		}
	}

	private void initData() {
		Intent intent=getIntent();
		/*判断是否是从外卖详情页跳转过来的，如果是那么就将对应的值从bundle中取出来，继续保存页面的更改*/
		id=(String)intent.getExtras().get("takeoutCompanyId");
		// getBoolean returns false when the key is absent, so a plain launch starts with an empty
		// cart.
		returning = intent.getExtras().getBoolean("true");
		if (returning) {
			prices = intent.getExtras().getDouble("prices");
			total = intent.getExtras().getInt("total");
			text_sum_total.setText("¥" + String.valueOf(prices));
			text_fenshu.setText("共" + total + "份");
			list_sum = intent.getExtras().getStringArrayList("list_sum");
			ArrayList list = intent.getExtras().getParcelableArrayList("list_bundle");
			list_bundle=(List) list.get(0);
			// Entries with a count of "0" are dropped from both lists at the same index; i only
			// advances when nothing was removed, so the element shifted into place is checked too.
			// For example, counts "0","2" become "2".
			for (int i = 0; i < list_sum.size();) {
				if (list_sum.get(i).equals("0")) {
					list_sum.remove(i);
					list_bundle.remove(i);
				} else {
					i++;
				}
			}
		}
		//进行网络判断，有网络时就去执行异步加载
		if (NetworkUtil.hasAvailableNetwork(getApplicationContext())) {
			initDataAsyncTask = new InitDataAsyncTask();
			initDataAsyncTask.execute(new String[] {id });
		}
	}

	private class InitDataAsyncTask extends
			AsyncTask<String, Integer, TakeoutCompany> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TakeoutCompany doInBackground(String... params) {
			TakeoutCompany tc = null;
			//如果异步任务未被取消，就去根据id异步获取数据，否则无需获取数据
			if (!isAsyncTaskCancelled) {
				try {
					takeoutCompany = TakeoutCompanyService.getTakeoutDetail(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (takeoutCompany != null) {
					tc = takeoutCompany;
				}
			}
			return tc;
		}

		/**
		 * Runs on the UI thread: copies the categories, flattens each menu's dish array into
		 * list_dishEntity, and shows the first category.
		 */
		protected void onPostExecute(TakeoutCompany result) {
			if (result != null) {
				list_string = new ArrayList<String>();
				list_dishEntity = new ArrayList<DishEntity>();
				int length = result.getSubType().length;
				int size = result.getMenus().size();
				tel=result.getTels();
				takeoutprice=result.getTakeoutPrice();
				for (int i = 0; i < length; i++) {
					list_string.add(result.getSubType()[i]);
				}
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < result.getMenus().get(i).length; j++) {
						list_dishEntity.add(result.getMenus().get(i)[j]);
					}
				}
				// list_string.get(0) needs getSubType to contain at least one category.
				menuType = list_string.get(0);
				leftadapter = new takeout_left_list_adapter(list_string,
						left_position);
				listview_left.setAdapter(leftadapter);
				for (int i = 0; i < list_dishEntity.size(); i++) {
					if (list_dishEntity.get(i).getMenuType()
							.equals(menuType)) {
						// Here list_right is appended to without clearing, unlike the left click
						// handler.
						list_right.add(list_dishEntity.get(i));
					}
				}
				rightadapter = new Takeout_right_list_adapter(list_right,
						list_bundle, list_sum, right_position);
				listview_right.setAdapter(rightadapter);
				// On a first load the saved positions and offsets are all 0, so both lists start
				// at the top.
				listview_right.setSelectionFromTop(rightFirstVisible, rightFirstVisibleTop);
				listview_left.setSelectionFromTop(leftFirstVisible, leftFirstVisibleTop);
				//直到加载完数据才去将等待动画取消
				if (mpDialog != null) {
					mpDialog.dismiss();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Back cancels a running load task, which stops onPostExecute from running, and then hands
	 * over to TakeoutMainActivity; returning true stops the default Back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 取消加载数据的任务
			if ((initDataAsyncTask != null)
					&& initDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				initDataAsyncTask.cancel(true);
			}
			ChangeViewUtil.change(this, TakeoutMainActivity.class);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 */
	private void showCustomProgressDialog(String msg) {
		// An existing mpDialog is reused; one is created, with an empty message and cancelable,
		// only when none exists.
		if (mpDialog == null) {
			mpDialog = CustomProgressDialog.createDialog(this);
			mpDialog.setMessage("");
			mpDialog.setCancelable(true);
		}
		mpDialog.show();
	}

}

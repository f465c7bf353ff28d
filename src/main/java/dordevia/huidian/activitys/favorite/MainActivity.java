package dordevia.huidian.activitys.favorite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.FavorMainAdapter;
import dordevia.huidian.adapter.PagerViewAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.SMSUtil;
import dordevia.huidian.common.SerizlizationUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Product;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏管理界面
 * 
 */
public class MainActivity extends Activity {
	/**
	 * Static, so every instance of this activity shares it: true makes initdata fetch from the
	 * server, false makes it read the cache file. A successful fetch clears it, and a failed
	 * delete sets it again.
	 */
	public static boolean AUTO_LOAD_DATA = true;
	/** 适配器 */
	FavorMainAdapter adapter;
	/**
	 * Overview grid; the adapter is attached only when onCreate takes its non-first-run branch.
	 */
	GridView mainGridView;
	/**
	 * Full-size product image inside toggle_lay, filled by LoadImgTask and cleared whenever the
	 * pager changes page.
	 */
	ImageView bigimg;
	/**
	 * 声明控件
	 * */
	Button btnInvite;
	Button btnRefresh;
	private LinearLayout layout01, layout02, layout03, layout04, layout05;// 组成画面的布局
	private LinearLayout layout_change01, layout_change02,
			layout_change03, layout_change04, layout_change05,
			layout_main;
	LinearLayout layout_change01_linearlayout;
	/**
	 * Detail pager whose adapter InitDataTask.onPostExecute replaces after each category load.
	 */
	ViewPager vPager;
	TextView layout_main_text1, layout_main_text2, layout_main_guoqi;

	TextView layout_change01_guoqi;
	TextView layout_main_title;
	TextView layout04_guoqi, layout02_guoqi,
			layout01_guoqi;
	TextView layout05_guoqi, layout05_shiyong;
	TextView layout06_guoqi;

	TextView layout_change01_title;
	TextView layout_change05_title;
	LinearLayout layout_main_title_layout;

	/** 所有收藏数据 */
	List<Product> products = new ArrayList<Product>();
	/**
	 * Not assigned in this class; InitDataTask builds its own page list for each load.
	 */
	List<View> listViews;
	/**
	 * Set by initdata and used by InitDataTask, so initdata has to run before any card is tapped.
	 */
	LayoutInflater mInflater;
	/** 无数据 */
	LinearLayout layout_main_right_no;
	/** 有数据 */
	LinearLayout layout_main_right_yes;
	/** 当前类型是否有详情数据 */
	private boolean hasPages = false;
	/** 程序第一次运行 */
	private boolean isFirst = true;
	/** 是否从主界面进入详情 */
	private boolean fromOverview = true;
	/** 槽 */
	private int slot1Type = 0;
	/**
	 * Each slot field holds a category number 0–4 (the same numbering as currentType) shown in one
	 * of the four side slots. Together with currentType they form a permutation of 0–4 once
	 * myclicklayout has opened a card.
	 */
	private int slot2Type = 1;
	private int slot3Type = 2;
	private int slot4Type = 3;
	private int lastType = 4;
	/** 主界面 */
	private int currentType = 5;
	/** 未使用优惠券集合 */
	List<Product> unuseProducts;
	/** 信用卡打折商品集合 */
	List<Product> creditCardProducts;
	/** 普通原价商品集合 */
	List<Product> normalProducts;
	/** 品牌团购广告集合 */
	List<Product> brandProducts;
	/** 商家团购广告 */
	List<Product> shopsProducts;
	/** 已过期优惠券集合 */
	List<Product> expiredProducts;
	/** 已使用集合 */
	List<Product> usedProducts;
	/** 信用卡过期集合 */
	List<Product> expiredCreditCard;
	/** 品牌过期集合 */
	List<Product> expiredBrand;
	/** 商家过期集合 */
	List<Product> expiredShops;
	Integer len;
	public int num;
	/**
	 * Scratch value used by myclicklayout_change while it rotates the slot values.
	 */
	private int tempSlot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound by initview before initevent attaches listeners to them, and the
		// per-category lists must exist before any load fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_new_main);

		AnimationUtils.loadAnimation(this, R.anim.scalesmall02);
		unuseProducts = new ArrayList<Product>();
		creditCardProducts = new ArrayList<Product>();
		normalProducts = new ArrayList<Product>();
		brandProducts = new ArrayList<Product>();
		shopsProducts = new ArrayList<Product>();
		expiredProducts = new ArrayList<Product>();
		usedProducts = new ArrayList<Product>();
		expiredCreditCard = new ArrayList<Product>();
		expiredBrand = new ArrayList<Product>();
		expiredShops = new ArrayList<Product>();
		initview();
		initevent();

		initdata();
		Constant.ACTIVITY_GROUP_HOME = true;
		if (isFirst) {
			initdata();
			isFirst = false;
		} else {
			mainGridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化数据
	 */
	public void initdata() {
		// The server is queried when the flag is set or no cache file exists yet; otherwise the
		// favourites come from the serialized file. mInflater is assigned after the load is
		// started, which is fine because only InitDataTask uses it.
		if (AUTO_LOAD_DATA
				|| !Constant.FAVORITE_SERIALIZATION_FILE.exists()) {
			new InitNewDataTask().execute();
		} else {
			loadCache();
		}
		mInflater = this.getLayoutInflater();
	}

	/**
	 * 初始化绑定view
	 */
	public void initview() {
		// All lookups depend on ids in activity_favorite_new_main; a missing id leaves the field
		// null and the first use of it throws.
		layout_change01_linearlayout = (LinearLayout) findViewById(R.id.layout_change01_linearlayout);
		toggle_lay = (RelativeLayout) this.findViewById(R.id.toggle_lay);
		bigimg = (ImageView) this.findViewById(R.id.product_big_img);
		vPager = (ViewPager) this.findViewById(R.id.vPager);
		mainGridView = (GridView) this.findViewById(R.id.mainGridView);
		btnInvite = (Button) this.findViewById(R.id.btnInvite);
		btnRefresh = (Button) this.findViewById(R.id.btnRefresh);

		layout01 = (LinearLayout) findViewById(R.id.layout01);
		layout02 = (LinearLayout) findViewById(R.id.layout02);
		layout03 = (LinearLayout) findViewById(R.id.layout03);
		layout04 = (LinearLayout) findViewById(R.id.layout04);
		layout05 = (LinearLayout) findViewById(R.id.layout05);

		layout_change01 = (LinearLayout) findViewById(R.id.layout_change01);
		layout_change02 = (LinearLayout) findViewById(R.id.layout_change02);
		layout_change03 = (LinearLayout) findViewById(R.id.layout_change03);
		layout_change04 = (LinearLayout) findViewById(R.id.layout_change04);
		layout_change05 = (LinearLayout) findViewById(R.id.layout_change05);

		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		layout_main_text1 = (TextView) findViewById(R.id.layout_main_text1);
		layout_main_text2 = (TextView) findViewById(R.id.layout_main_text2);
		layout_main_guoqi = (TextView) findViewById(R.id.layout_main_guoqi);
		layout_main_title = (TextView) findViewById(R.id.layout_main_title);
		layout_main_title_layout = (LinearLayout) findViewById(R.id.layout_main_title_layout);

		layout_change01_guoqi = (TextView) findViewById(R.id.layout_change01_guoqi);
		layout_change01_title = (TextView) findViewById(R.id.layout_change01_title);

		layout_change05_title = (TextView) findViewById(R.id.layout_change05_title);
		layout05_guoqi = (TextView) findViewById(R.id.layout05_guoqi);
		layout05_shiyong = (TextView) findViewById(R.id.layout05_shiyong);
		layout04_guoqi = (TextView) findViewById(R.id.layout04_guoqi);
		layout02_guoqi = (TextView) findViewById(R.id.layout02_guoqi);
		layout01_guoqi = (TextView) findViewById(R.id.layout01_guoqi);
		layout_main_right_no = (LinearLayout) findViewById(R.id.layout_main_right_no);
		layout_main_right_yes = (LinearLayout) findViewById(R.id.layout_main_right_yes);
	}

	/**
	 * 过期画面转换用
	 * 
	 * @param s
	 * @return
	 */
	public int judge(String s) {
		// Maps a detail title from titleSet to the expired-list type that GuoqiListener expects,
		// e.g. "信用卡打折" gives 3, which makes GuoqiListener list favType "7". Any other text,
		// including "原价商品", gives 7, which falls to the default branch of GuoqiListener's switch,
		// so no filtering is done.
		if (s.equals("优惠券")) {
			return 4;
		} else if (s.equals("信用卡打折")) {
			return 3;
		} else if (s.equals("团购商品")) {
			return 1;
		} else if (s.equals("特色商品")) {
			return 0;
		} else {
			return 7;
		}
	}

	/**
	 * 事件绑定监听函数
	 */
	public void initevent() {
		// The expired links on the overview cards use fixed GuoqiListener types: layout05 uses 4
		// (favType "5"), layout04 uses 3 ("7"), layout02 uses 1 ("11") and layout01 uses 0 ("13").
		layout05_guoqi.setOnClickListener(new GuoqiListener(4));
		layout05_shiyong.setOnClickListener(new UsedListener());
		layout04_guoqi.setOnClickListener(new GuoqiListener(3));
		layout02_guoqi.setOnClickListener(new GuoqiListener(1));
		layout01_guoqi.setOnClickListener(new GuoqiListener(0));
		// Card numbers 1–5 go to myclicklayout, which maps them to currentType 4, 3, 2, 1 and 0.
		layout01.setOnClickListener(new myclicklayout(1));
		layout02.setOnClickListener(new myclicklayout(2));
		layout03.setOnClickListener(new myclicklayout(3));
		layout04.setOnClickListener(new myclicklayout(4));
		layout05.setOnClickListener(new myclicklayout(5));
		// 长按卡片：该类收藏的翻页界面，带上它的已过期、已使用类型
		layout01.setOnLongClickListener(new GoodsListener("12", "13", null));
		layout02.setOnLongClickListener(new GoodsListener("10", "11", null));
		layout03.setOnLongClickListener(new GoodsListener("2", null, null));
		layout04.setOnLongClickListener(new GoodsListener("1", "7", null));
		layout05.setOnLongClickListener(new GoodsListener("0", "5", "6"));
		// Slot numbers 1–4 rotate categories. layout_change05 is the animated card used during the
		// swap, and its number 5 matches no case in myclicklayout_change's switch.
		layout_change01.setOnClickListener(new myclicklayout_change(1));
		layout_change02.setOnClickListener(new myclicklayout_change(2));
		layout_change03.setOnClickListener(new myclicklayout_change(3));
		layout_change04.setOnClickListener(new myclicklayout_change(4));
		layout_change05.setOnClickListener(new myclicklayout_change(5));
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server request runs in the background, while upView returns to the overview
				// at once without waiting for the reply.
				new InitNewDataTask().execute();
				upView();
			}
		});
		btnInvite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SMSUtil.inviteFriend(MainActivity.this);
			}
		});
		layout_main.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				upView();

			}
		});
	}

	/**
	 * Returns to the five-card overview and sets fromOverview again, so the next card opened
	 * recomputes the slot order.
	 */
	public void upView() {
		// All five overview cards become visible, and every detail view, including the animated
		// layout_change05, is hidden.
		layout01.setVisibility(View.VISIBLE);
		layout02.setVisibility(View.VISIBLE);
		layout03.setVisibility(View.VISIBLE);
		layout04.setVisibility(View.VISIBLE);
		layout05.setVisibility(View.VISIBLE);

		layout_change01.setVisibility(View.GONE);
		layout_change02.setVisibility(View.GONE);
		layout_change03.setVisibility(View.GONE);
		layout_change04.setVisibility(View.GONE);
		layout_change05.setVisibility(View.GONE);

		layout_main.setVisibility(View.GONE);
		fromOverview = true;
	}

	/**
	 * 处理数据
	 * 
	 * @param jsonProductMap
	 * @param type
	 * @param plist
	 * @throws JSONException
	 */
	private void processJSON(JSONObject jsonProductMap, String type,
			List<Product> plist) throws JSONException {
		// The list is cleared first so a repeated refresh does not duplicate entries; a missing or
		// null key leaves it empty.
		plist.clear();
		if (!jsonProductMap.isNull(type)) {
			JSONArray jsonUnuseProducts = jsonProductMap.getJSONArray(type);
			Product p = null;
			for (int i = 0; i < jsonUnuseProducts.length(); i++) {
				System.out.println("type=" + type + "---->" + i);
				JSONObject jsonProduct = jsonUnuseProducts.getJSONObject(i);
				p = new Product(jsonProduct);
				// Each product is tagged with the key it came under, so later filtering of the
				// merged products list (and of the cache) by favType finds it.
				p.setFavType(type);
				plist.add(p);
			}
		}
	}

	/**
	 * 加载数据画面
	 */
	@SuppressWarnings("unchecked")
	private void loadCache() {
		// The file holds the merged list written by InitNewDataTask. Any failure, including a
		// missing or unreadable file, is logged and leaves products as it was.
		try {
			products = (List<Product>) SerizlizationUtil
					.unSerializable(Constant.FAVORITE_SERIALIZATION_FILE);
			int len = products.size();
			// Only the seven types "0", "1", "2", "10", "12", "5" and "6" are copied into their
			// lists, and the lists are appended to, not cleared. The expired credit card, brand
			// and shop lists are not filled here; GuoqiListener filters products directly.
			for (int i = 0; i < len; i++) {
				System.out.println("products.get(i).getFavType() ="
						+ products.get(i).getFavType());
				if ("0".equals(products.get(i).getFavType())) {
					unuseProducts.add(products.get(i));
				}
				if ("1".equals(products.get(i).getFavType())) {
					creditCardProducts.add(products.get(i));
				}
				if ("2".equals(products.get(i).getFavType())) {
					normalProducts.add(products.get(i));
				}
				if ("10".equals(products.get(i).getFavType())) {
					brandProducts.add(products.get(i));
				}

				if ("12".equals(products.get(i).getFavType())) {
					shopsProducts.add(products.get(i));
				}
				if ("5".equals(products.get(i).getFavType())) {
					expiredProducts.add(products.get(i));
				}
				if ("6".equals(products.get(i).getFavType())) {
					usedProducts.add(products.get(i));
				}
			}
		} catch (Exception e) {
			L.e("加载收藏缓存数据:", e.getMessage());
		}
	}

	/**
	 * Downloads the image at params[0] off the UI thread and shows whatever ImageUtils.getBitmap
	 * returns in bigimg.
	 */
	class LoadImgTask extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return ImageUtils.getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			bigimg.setImageBitmap(bitmap);
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * 异步读取详情页
	 * 
	 */
	class InitDataTask extends AsyncTask<String, String, List<View>> {
		/**
		 * param[0] is a favType string such as "12". One page is inflated for each product whose
		 * favType matches, in the order the products appear in products.
		 */
		@Override
		protected List<View> doInBackground(String... param) {
			List<View> viewList = new ArrayList<View>();
			View v = null;
			String type = param[0];
			if (products.size() > 0) {
				int pagerCurrent = 1;
				for (int i = 0, len = products.size(); i < len; i++) {
					if (products.get(i).getFavType().equals(type)) {
						v = mInflater.inflate(
								R.layout.activity_favorite_alldetails_layout,
								null);
						// pagerCurrent starts at 1 and is incremented before use, so the page
						// number shown is pagerCurrent - 1: three matching products give pages
						// numbered 1, 2 and 3.
						pagerCurrent++;
						// Captured for the delete popup, which removes this exact object from
						// products.
						final Product p = products.get(i);
						RelativeLayout vpager_relative_layout = (RelativeLayout) v
								.findViewById(R.id.vpager_relative_layout);
						final RelativeLayout pager_delete = (RelativeLayout) v
								.findViewById(R.id.pager_delete);
						vpager_relative_layout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										upView();
									}
								});
						vpager_relative_layout
								.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										View root = getLayoutInflater()
												.inflate(
														R.layout.popupwindows_favourite_delete,
														null);
										final PopupWindow popup = new PopupWindow(
												root, LayoutParams.FILL_PARENT,
												LayoutParams.WRAP_CONTENT);
										popup.setFocusable(true);
										popup.setOutsideTouchable(true);
										popup.update();
										popup.setBackgroundDrawable(new BitmapDrawable());
										popup.setAnimationStyle(R.anim.in);
										popup.showAtLocation(
												(View) findViewById(R.id.layout_change05),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
										root.findViewById(
												R.id.popupwindows_favourite_cancle)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																	popup.dismiss();
															}

														});
										root.findViewById(
												R.id.popupwindows_favourite_delete)
												.setOnClickListener(
														new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popup.dismiss();
																// The product is removed from the in-memory list
																// before the server call is sent. The cache file is
																// rewritten when the server has confirmed the delete.
																products.remove(p);
																layout_main
																		.setBackgroundColor(Color
																				.parseColor("#000000"));
																pager_delete
																		.setVisibility(View.VISIBLE);
																pager_delete
																		.setBackgroundResource(R.drawable.card_delete_bg);
																new InitDeleteDataTask()
																		.execute(p
																				.getId());
															}

														});
										// 长按已处理：抬起手指时不再触发单击(upView)
										return true;
									}
								});
						LinearLayout vPager_title = (LinearLayout) v
								.findViewById(R.id.vPager_title);
						LinearLayout vPager_body = (LinearLayout) v
								.findViewById(R.id.vPager_body);

						TextView textCurrent = (TextView) v
								.findViewById(R.id.layout_main_text1);
						TextView view = (TextView) v
								.findViewById(R.id.layout_main_text2);
						/* 设置当前页码 */
						textCurrent.setText(String.valueOf(pagerCurrent - 1));

						final TextView pager_title = (TextView) v
								.findViewById(R.id.layout_main_title);
						// Title and colors follow currentType, which myclicklayout or
						// myclicklayout_change set before starting this task.
						titleSet(pager_title, currentType);

						titleBgSet(vPager_title, currentType);

						bodyBgSet(vPager_body, currentType);
						TextView productName = (TextView) v
								.findViewById(R.id.product_name);
						TextView account = (TextView) v
								.findViewById(R.id.account);
						final ImageView product_img = (ImageView) v
								.findViewById(R.id.product_img);
						TextView valid = (TextView) v.findViewById(R.id.valid);
						TextView discount = (TextView) v
								.findViewById(R.id.discount);
						TextView adress = (TextView) v
								.findViewById(R.id.adress);
						TextView bus = (TextView) v.findViewById(R.id.bus);
						TextView tel = (TextView) v.findViewById(R.id.tel);

						productName.setText(p.getProductName());
						account.setText(ConfigUtils.getString(
								MainActivity.this.getBaseContext(), "USER_ID"));
						// The thumbnail is decoded from the product's embedded BASE64 text, while
						// the full image is fetched by URL only when the user opens it.
						product_img.setImageBitmap(ImageUtils
								.getBitmap(p.getImageBASE64().getBytes()));
						product_img
								.setOnClickListener(new ToggleImgOnClickListener(
										p.getImageUrl()));
						// toggle_lay is one shared view, so its listener is replaced for every
						// page built, and the last page built sets the URL it loads.
						toggle_lay
								.setOnClickListener(new ToggleImgOnClickListener(
										p.getImageUrl()));
						valid.setText(p.getStartTimeFormat() + " 至 "
								+ p.getEndTimeFormat());
						discount.setText(p.getDiscount());

						// A brand group purchase ("10") hides the complete_detail block; every
						// other type fills address, route and phone from getCompany().
						if (type.equals("10")) { // 品牌团购没有详情数据
							LinearLayout completeDetail = (LinearLayout) v
									.findViewById(R.id.complete_detail);
							completeDetail.setVisibility(View.GONE);
						} else {
							adress.setText(p.getCompany().getAddress());
							bus.setText(p.getCompany().getRoute());
							tel.setText(p.getCompany().getTel());
						}
						viewList.add(v);
					}
				}
			}

			/* 设置ViewPager总页数 */
			for (int i = 0; i < viewList.size(); i++) {
				TextView textview = (TextView) viewList.get(i).findViewById(
						R.id.layout_main_text2);
				textview.setText(String.valueOf(viewList.size()));
			}

			return viewList;
		}

		@Override
		protected void onPostExecute(List<View> viewList) {
			// hasPages records whether the last completed load found pages. judge_main and the
			// animation end listeners read it, and the black backdrop is used only when it is true.
			if (viewList.size() > 0) {
				hasPages = true;
				layout_main_title_layout.setVisibility(View.GONE);
				layout_main
						.setBackgroundColor(Color.parseColor("#000000"));
				// A new adapter replaces the previous category's pages; the current item is reset
				// to page 0.
				PagerViewAdapter adapter = new PagerViewAdapter(viewList);
				vPager.setCurrentItem(0);
				vPager.setAdapter(adapter);
			} else {
				hasPages = false;
				/* 显示标题 */
				layout_main_title_layout.setVisibility(View.VISIBLE);
				layout_main_right_yes.setVisibility(View.GONE);
				layout_main_right_no.setVisibility(View.VISIBLE);
				/* 无详情页面 */
				View v = mInflater.inflate(
						R.layout.activity_favorite_nodetails_layout, null);
				LinearLayout nodetails_layout = (LinearLayout) v
						.findViewById(R.id.nodetails_layout);
				nodetails_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						upView();
					}
				});
				List<View> noviewList = new ArrayList<View>();
				noviewList.add(v);
				PagerViewAdapter adapter = new PagerViewAdapter(noviewList);
				vPager.setCurrentItem(0);
				vPager.setAdapter(adapter);
			}
			super.onPostExecute(viewList);
		}
	}

	/**
	 * 异步请求数据
	 */
	public class InitNewDataTask extends AsyncTask<String, String, String> {
		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog is created against the parent activity, made cancelable, and
			// shown while the request runs.
			if (mpDialog == null) {
				// 第一次请求数据
				// 进度对话框显示
				mpDialog = CustomProgressDialog
						.createDialog(MainActivity.this.getParent());
				mpDialog.setMessage("");
				// 允许Progress被关闭
				mpDialog.setCancelable(true);
			}

			// 开启进度
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The query is "token=" plus the stored USER_TOKEN, then "&showImg=true" so the reply
			// includes image data.
			StringBuffer sb = new StringBuffer();

			sb.append("token="
					+ ConfigUtils.getString(MainActivity.this, "USER_TOKEN"));
			sb.append("&showImg=true");

			// NetworkUtil.get runs on the background thread, and its reply string (possibly null)
			// goes to onPostExecute.
			return NetworkUtil.get("jsonProduct!findMyFavor.action",
					sb.toString(), MainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				L.d("收藏数据", result);
				// 没有回复(null)时同无法解析的回复一样处理
				JSONObject jsonProductMap = new JSONObject(String.valueOf(result));
				// 服务端的错误(如未登录)不是收藏数据：不缓存，由下面显示
				if (jsonProductMap.has("__error")) throw new JSONException("__error");

				// The category lists are filled first and then merged in this fixed order, so
				// products, the cache file and the detail pages all list unused coupons first and
				// expired shop items last.
				processJSON(jsonProductMap, "0", unuseProducts);
				processJSON(jsonProductMap, "1", creditCardProducts);
				processJSON(jsonProductMap, "2", normalProducts);
				processJSON(jsonProductMap, "10", brandProducts);
				processJSON(jsonProductMap, "12", shopsProducts);
				processJSON(jsonProductMap, "5", expiredProducts);
				processJSON(jsonProductMap, "6", usedProducts);
				processJSON(jsonProductMap, "7", expiredCreditCard);
				processJSON(jsonProductMap, "11", expiredBrand);
				processJSON(jsonProductMap, "13", expiredShops);

				// products is replaced by a new list rather than cleared.
				products = new ArrayList<Product>();

				products.addAll(unuseProducts);
				products.addAll(creditCardProducts);
				products.addAll(normalProducts);
				products.addAll(brandProducts);
				products.addAll(shopsProducts);
				products.addAll(expiredProducts);
				products.addAll(usedProducts);
				products.addAll(expiredCreditCard);
				products.addAll(expiredBrand);
				products.addAll(expiredShops);

				/* 保存数据 */
				SerizlizationUtil.serializable(
						products,
						Constant.FAVORITE_SERIALIZATION_FILE);
				/* 之后从缓存加载 */
				AUTO_LOAD_DATA = false;
			} catch (JSONException e) {
				// 如果取不到数据
				System.out.println("1227");

				// The reply is parsed again to tell a server error object, whose "__error" text is
				// shown, from a reply that is not JSON at all, which gets the generic failure
				// toast.
				JSONObject jsonError;
				try {
					jsonError = new JSONObject(String.valueOf(result));
					if (jsonError.has("__error")) {
						mpDialog.dismiss();
						ToastUtil.show(MainActivity.this,
								jsonError.getString("__error"));
					}
				} catch (JSONException e1) {
					mpDialog.dismiss();
					ToastUtil.show(MainActivity.this, "刷新收藏数据失败!");
					L.e("刷新收藏数据失败", e.getMessage());
				}

			} catch (IOException e) {
				System.out.println("1242");
				mpDialog.dismiss();
				ToastUtil.show(MainActivity.this, "刷新收藏数据失败!");
				L.e("刷新收藏数据失败", e.getMessage());
			} finally {
				// The dialog is dismissed on every path, including success.
				mpDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	RelativeLayout toggle_lay;

	/**
	 * Toggles the full-size image panel; the image is fetched only when the panel opens, and
	 * closing just hides it.
	 */
	class ToggleImgOnClickListener implements OnClickListener {
		private String imgUrl;

		public ToggleImgOnClickListener(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			if (toggle_lay.getVisibility() == View.GONE) {
				toggle_lay.setVisibility(View.VISIBLE);
				new LoadImgTask().execute(imgUrl);
			} else {
				toggle_lay.setVisibility(View.GONE);
			}
		}
	}

	public class InitDeleteDataTask extends AsyncTask<String, String, String> {
		private String pMsg = "数据删除中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				// 第一次请求数据
				// 进度对话框显示
				mpDialog = CustomProgressDialog
						.createDialog(MainActivity.this.getParent());
				mpDialog.setMessage("");
				// 允许Progress被关闭
				mpDialog.setCancelable(true);
			}

			// 开启进度
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuffer sb = new StringBuffer();

			sb.append("token="
					+ ConfigUtils.getString(MainActivity.this, "USER_TOKEN"));
			sb.append("&showImg=true");
			sb.append("&ids=" + params[0]);

			return NetworkUtil.get("jsonProduct!deleteFavors.action",
					sb.toString(), MainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			// Results are read on the UI thread once the request returns.
			mpDialog.dismiss();
			// Only a reply with "__ok" is a success: the cache is then rewritten without the
			// product. Otherwise the cache stays and the favourites are loaded again.
			String msg = "删除失败";
			try {
				JSONObject obj = new JSONObject(result);
				// Examples: a reply with "__ok" gives "删除成功"; a reply {"__error":"x"} gives
				// "删除失败:x"; a reply with neither key makes getString throw, so msg stays "删除失败".
				msg = obj.has("__ok") ? "删除成功" : msg + ":" + obj.getString("__error");
			} catch (Exception e) {
				// 没有回复或回复无法解析：删除失败
			}
			if ("删除成功".equals(msg)) {
				try {
					// products no longer contains the deleted item at this point, so the cache now
					// matches the server.
					SerizlizationUtil.serializable(products, Constant.FAVORITE_SERIALIZATION_FILE);
				} catch (IOException e) {
					L.e("保存收藏缓存数据:", e.getMessage());
				}
			} else {
				// Setting the flag makes initdata fetch from the server, which restores the
				// product removed from memory before the request.
				AUTO_LOAD_DATA = true;
				initdata();
				upView();
			}
			Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 已使用按钮响应函数
	 * 
	 */
	public class UsedListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The used list is rebuilt from products (favType "6") on each click, so it reflects
			// any deletes since the last load.
			usedProducts.clear();
			for (int i = 0; i < products.size(); i++) {
				if (products.get(i).getFavType().equals(("6"))) {
					usedProducts.add(products.get(i));
				}
			}
			// The product list is wrapped as the single element of an outer list, so the receiver
			// finds it at index 0 of the "list" extra.
			ArrayList list = new ArrayList();
			Bundle b = new Bundle();
			b.putString("title", "已使用优惠券");
			list.add(usedProducts);
			b.putParcelableArrayList("list", list);
			// The expired links are rebound from the titles currently shown, so they keep matching
			// the slot and main view categories.
			layout_change01_guoqi.setOnClickListener(new GuoqiListener(
					judge(layout_change01_title.getText().toString())));
			layout_main_guoqi.setOnClickListener(new GuoqiListener(judge(layout_main_title
					.getText().toString())));
			ChangeViewUtil.change(MainActivity.this, FavouriteListActivity.class, b);
		};
	}

	/**
	 * 长按卡片打开 FavoriteGoodsActivity
	 */
	public class GoodsListener implements OnLongClickListener {
		/**
		 * expired and used may be null for categories that lack them, e.g. layout03 passes only
		 * "2", and the receiver then gets null extras.
		 */
		private String favtype, expired, used;

		public GoodsListener(String favtype, String expired, String used) {
			this.favtype = favtype;
			this.expired = expired;
			this.used = used;
		}

		@Override
		public boolean onLongClick(View v) {
			Bundle b = new Bundle();
			b.putString("favtype", favtype);
			b.putString("expired", expired);
			b.putString("used", used);
			ChangeViewUtil.change(MainActivity.this, FavoriteGoodsActivity.class, b);
			// Returning true consumes the long press, so the card's click listener does not also
			// open the detail view.
			return true;
		}
	}

	/**
	 * 所有的已过期监听函数
	 * 
	 */

	public class GuoqiListener implements OnClickListener {

		private int type;

		public GuoqiListener(int type) {
			this.type = type;
			expiredProducts = new ArrayList<Product>();
		}

		@Override
		public void onClick(View v) {
			// type picks the expired favType to list: 0 gives "13", 1 gives "11", 3 gives "7" and
			// 4 gives "5"; 2 leaves the list empty.
			switch (type) {
			case 0:
				expiredProducts.clear();
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getFavType().equals(("13"))) {
						expiredProducts.add(products.get(i));
					}
				}
				break;
			case 1:
				expiredProducts.clear();
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getFavType().equals(("11"))) {
						expiredProducts.add(products.get(i));
					}
				}
				break;
			case 2:
				expiredProducts.clear();
				break;
			case 3:
				expiredProducts.clear();
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getFavType().equals(("7"))) {
						expiredProducts.add(products.get(i));
					}
				}
				break;
			case 4:
				expiredProducts.clear();
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getFavType().equals(("5"))) {
						expiredProducts.add(products.get(i));
					}
				}
				break;

			default:
				break;
			}
			ArrayList list = new ArrayList();
			Bundle b = new Bundle();
			b.putString("title", "已过期");
			list.add(expiredProducts);
			b.putParcelableArrayList("list", list);
			b.putBoolean("isDestroy", false);
			// The expired links are rebound from the current titles before leaving, the same way
			// UsedListener does.
			layout_change01_guoqi.setOnClickListener(new GuoqiListener(
					judge(layout_change01_title.getText().toString())));
			layout_main_guoqi.setOnClickListener(new GuoqiListener(judge(layout_main_title
					.getText().toString())));
			ChangeViewUtil.change(MainActivity.this, FavouriteListActivity.class, b);
		}
	}

	/**
	 * Clearing bigimg on each page change keeps the previous product's full image from appearing
	 * over the new page.
	 */
	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			bigimg.setImageBitmap(null);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Chooses the right-hand panel of the detail view from hasPages and the main title text, so
	 * titleSet must have updated layout_main_title first.
	 */
	public void judge_main() {
		if (hasPages) {
			// 原价商品 hides both right-hand panels. For any other type, hasPages chooses which one to show.
			if (layout_main_title.getText().toString().equals("原价商品")) {
				layout_main_right_no.setVisibility(View.GONE);
				layout_main_right_yes.setVisibility(View.GONE);
			} else {
				layout_main_right_yes.setVisibility(View.VISIBLE);
				layout_main_right_no.setVisibility(View.GONE);
			}

		} else {
			if (layout_main_title.getText().toString().equals("原价商品")) {
				layout_main_right_no.setVisibility(View.GONE);
				layout_main_right_yes.setVisibility(View.GONE);
			} else {
				layout_main_right_yes.setVisibility(View.GONE);
				layout_main_right_no.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * 主界面过度用
	 * 
	 */
	public class myclicklayout implements OnClickListener {
		/**
		 * Card number 1–5 as passed by initevent; it chooses the category, the scale animation and
		 * which cards shrink.
		 */
		private int i = 0;

		public myclicklayout(int num) {
			i = num;
		}

		@Override
		public void onClick(View v) {
			// The detail view stays hidden while the cards animate, and the end listener shows it.
			layout_main.setVisibility(View.GONE);
			// 点哪个布局的监听函数
			Animation animation01;
			switch (i) {
			case 1:
				currentType = 4;
				animation01 = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.scale01);
				layout01.startAnimation(animation01);
				// The favType strings match the ones myclicklayout_change indexes by currentType:
				// card 1 is currentType 4 and "12", card 5 is currentType 0 and "0".
				new InitDataTask().execute("12");
				break;
			case 2:
				currentType = 3;
				animation01 = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.scale02);
				layout02.startAnimation(animation01);
				new InitDataTask().execute("10");

				break;
			case 3:
				currentType = 2;
				animation01 = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.scale03);
				layout03.startAnimation(animation01);
				new InitDataTask().execute("2");
				break;
			case 4:
				currentType = 1;
				animation01 = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.scale04);
				layout04.startAnimation(animation01);
				new InitDataTask().execute("1");
				break;
			case 5:
				currentType = 0;
				new InitDataTask().execute("0");
				break;
			default:
				break;
			}
			// One shrink animation with one end listener is shared by the cards that shrink; its
			// end switches the screen from the overview to the detail view.
			Animation animation02 = AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.scalesmall02);
			// 动画结束后切换到详情界面
			animation02.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					layout01.setVisibility(View.GONE);
					layout02.setVisibility(View.GONE);
					layout03.setVisibility(View.GONE);
					layout04.setVisibility(View.GONE);
					layout05.setVisibility(View.GONE);
					layout_main.setVisibility(View.VISIBLE);

					// The background matches the currentType chosen above, e.g. card 2 set
					// currentType 3 and gets card_3.
					switch (i) {
					case 1:
						layout_main.setBackgroundResource(R.drawable.card_4);
						layout_change01.setVisibility(View.VISIBLE);
						layout_change02.setVisibility(View.VISIBLE);
						layout_change03.setVisibility(View.VISIBLE);
						layout_change04.setVisibility(View.VISIBLE);

						break;
					case 2:
						layout_main.setBackgroundResource(R.drawable.card_3);
						layout_change01.setVisibility(View.VISIBLE);
						layout_change02.setVisibility(View.VISIBLE);
						layout_change03.setVisibility(View.VISIBLE);
						layout_change04.setVisibility(View.VISIBLE);
						break;
					case 3:
						layout_main.setBackgroundResource(R.drawable.card_2);
						layout_change01.setVisibility(View.VISIBLE);
						layout_change02.setVisibility(View.VISIBLE);
						layout_change03.setVisibility(View.VISIBLE);
						layout_change04.setVisibility(View.VISIBLE);
						break;
					case 4:
						layout_main.setBackgroundResource(R.drawable.card_1);
						layout_change01.setVisibility(View.VISIBLE);
						layout_change03.setVisibility(View.VISIBLE);
						layout_change02.setVisibility(View.VISIBLE);
						layout_change04.setVisibility(View.VISIBLE);
						break;
					case 5:
						layout_main.setBackgroundResource(R.drawable.card_0);
						layout_change01.setVisibility(View.VISIBLE);
						layout_change02.setVisibility(View.VISIBLE);
						layout_change03.setVisibility(View.VISIBLE);
						layout_change04.setVisibility(View.VISIBLE);

						break;
					default:
						break;
					}
					// The main title must be set before the guoqi listeners and judge_main read it
					// below.
					titleSet(layout_main_title, currentType);
					// fromOverview is cleared below, so this setup runs only once per visit. upView
					// sets it again.
					if (fromOverview) {
						// The slots are filled only on the first card opened after upView, while
						// fromOverview is true. The four remaining types go in ascending order from slot 4
						// down to slot 1. Example: currentType 2 gives slot4=0, slot3=1, slot2=3,
						// slot1=4. After this, only myclicklayout_change rotates them.
						switch (currentType) {
						case 0:
							slot4Type = 1;
							slot3Type = 2;
							slot2Type = 3;
							slot1Type = 4;
							break;
						case 1:
							slot4Type = 0;
							slot3Type = 2;
							slot2Type = 3;
							slot1Type = 4;
							break;
						case 2:
							slot4Type = 0;
							slot3Type = 1;
							slot2Type = 3;
							slot1Type = 4;
							break;
						case 3:
							slot4Type = 0;
							slot3Type = 1;
							slot2Type = 2;
							slot1Type = 4;
							break;
						case 4:
							slot4Type = 0;
							slot3Type = 1;
							slot2Type = 2;
							slot1Type = 3;
							break;
						default:
							break;
						}
						fromOverview = false;
						// Slot backgrounds are drawn from the new slot values; only slot 1 shows a
						// title, and its expired link is hidden for "原价商品".
						titleBgSet(layout_change01, slot1Type);
						titleBgSet(layout_change02, slot2Type);
						titleBgSet(layout_change03, slot3Type);
						titleBgSet(layout_change04, slot4Type);
						titleSet(layout_change01_title, slot1Type);
						if (layout_change01_title.getText().toString()
								.equals("原价商品")) {
							layout_change01_linearlayout
									.setVisibility(View.GONE);
						} else {
							layout_change01_linearlayout
									.setVisibility(View.VISIBLE);
						}
						// judge turns the displayed titles into expired-list types, so these
						// listeners follow the categories now on screen.
						layout_change01_guoqi.setOnClickListener(new GuoqiListener(
								judge(layout_change01_title.getText().toString())));
						layout_main_guoqi.setOnClickListener(new GuoqiListener(
								judge(layout_main_title.getText().toString())));
						// hasPages is the value set by the most recent InitDataTask.onPostExecute, so it
						// depends on that task having finished.
						judge_main();
						if (hasPages) {
							layout_main
									.setBackgroundColor(Color
											.parseColor("#000000"));
						}
					}
				}

			});

			// 其余收藏品播放缩小动画
			switch (i) {
			case 1:
				layout04.startAnimation(animation02);
				layout02.startAnimation(animation02);
				layout03.startAnimation(animation02);
				layout05.startAnimation(animation02);
				break;
			case 2:
				layout01.startAnimation(animation02);
				layout04.startAnimation(animation02);
				layout03.startAnimation(animation02);
				layout05.startAnimation(animation02);
				break;
			case 3:
				layout01.startAnimation(animation02);
				layout02.startAnimation(animation02);
				layout04.startAnimation(animation02);
				layout05.startAnimation(animation02);
				break;
			case 4:
				layout01.startAnimation(animation02);
				layout02.startAnimation(animation02);
				layout03.startAnimation(animation02);
				layout05.startAnimation(animation02);

				break;
			case 5:
				layout01.startAnimation(animation02);
				layout02.startAnimation(animation02);
				layout03.startAnimation(animation02);
				layout04.startAnimation(animation02);
				break;
			case 6:
				layout01.startAnimation(animation02);
				layout02.startAnimation(animation02);
				layout03.startAnimation(animation02);
				layout04.startAnimation(animation02);
				layout05.startAnimation(animation02);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 详情页换页用
	 * 
	 */
	public class myclicklayout_change implements OnClickListener {
		/** 移动动画用 */
		Animation animation01;
		Animation animation02;
		private int i = 0;

		public myclicklayout_change(int num) {
			i = num;

		}

		@Override
		public void onClick(View arg0) {
			// 点击哪个布局的监听函数
			switch (i) {
			case 1:

				tempSlot = slot4Type;
				slot4Type = currentType;
				currentType = slot1Type;
				slot1Type = slot2Type;
				slot2Type = slot3Type;
				slot3Type = tempSlot;
				lastType = currentType;
				AllBgSet();
				break;
			case 2:

				tempSlot = slot4Type;
				slot4Type = currentType;
				currentType = slot2Type;
				slot2Type = slot3Type;
				slot3Type = tempSlot;
				lastType = currentType;
				AllBgSet();

				break;
			case 3:

				tempSlot = slot4Type;
				slot4Type = currentType;
				currentType = slot3Type;
				slot3Type = tempSlot;
				lastType = currentType;
				AllBgSet();

				break;
			case 4:

				tempSlot = slot4Type;
				slot4Type = currentType;
				currentType = tempSlot;
				lastType = currentType;
				AllBgSet();

				break;

			default:
				break;
			}
			// currentType 0 到 4 的收藏类型是 "0"、"1"、"2"、"10"、"12"，同 myclicklayout
			new InitDataTask().execute(new String[] { "0", "1", "2", "10", "12" }[currentType]);
			// layout_change05, drawn by AllBgSet with the new category, grows while layout_main,
			// briefly drawn with the old category now in slot4Type, shrinks.
			layout_change05.setVisibility(View.VISIBLE);
			animation01 = AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.scale01);

			layout_change05.startAnimation(animation01);
			animation02 = AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.scalesmall02);

			BgSet(layout_main, slot4Type);
			layout_main.startAnimation(animation02);

			animation02.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Slot 4 is hidden while its value changes, then redrawn at the end with the
					// previous category.
					layout_change04.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					layout_change05.setVisibility(View.GONE);
					titleBgSet(layout_change04, slot4Type);
					layout_change04.setVisibility(View.VISIBLE);

					// Once the shrink ends, the main view gets the new category's card and title,
					// switching to the black backdrop if the last load found pages.
					BgSet(layout_main, currentType);
					titleSet(layout_main_title, currentType);
					if (hasPages) {
						layout_main
								.setBackgroundColor(Color.parseColor("#000000"));
					}

					if (layout_change01_title.getText().toString()
							.equals("原价商品")) {
						layout_change01_linearlayout.setVisibility(View.GONE);
					} else {
						layout_change01_linearlayout.setVisibility(View.VISIBLE);
					}
					layout_change01_guoqi.setOnClickListener(new GuoqiListener(
							judge(layout_change01_title.getText().toString())));
					layout_main_guoqi.setOnClickListener(new GuoqiListener(
							judge(layout_main_title.getText().toString())));
					judge_main();
				}
			});

		}
	}

	/**
	 * Redraws slots 1–3 and the animated card after a rotation; slot 4 is redrawn in the animation
	 * end listener.
	 */
	public void AllBgSet() {
		titleBgSet(layout_change01, slot1Type);
		titleBgSet(layout_change02, slot2Type);
		titleBgSet(layout_change03, slot3Type);
		BgSet(layout_change05, currentType);

		titleSet(layout_change01_title, slot1Type);
		titleSet(layout_change05_title, currentType);

		if (layout_change01_title.getText().toString().equals("原价商品")) {
			layout_change01_linearlayout.setVisibility(View.GONE);
		} else {
			layout_change01_linearlayout.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Category numbers map to titles 0 "优惠券", 1 "信用卡打折", 2 "原价商品", 3 "团购商品", 4 "特色商品"; other
	 * numbers leave the text unchanged. judge and the "原价商品" checks read these exact strings back.
	 */
	public void titleSet(TextView text, int type) {
		switch (type) {
		case 0:
			text.setText("优惠券");
			break;
		case 1:
			text.setText("信用卡打折");

			break;
		case 2:
			text.setText("原价商品");

			break;
		case 3:
			text.setText("团购商品");

			break;
		case 4:
			text.setText("特色商品");
			break;

		}

	}
	/**
	 * Sets the page body drawable for categories 0–4; any other number leaves the background as it
	 * was. titleBgSet and BgSet follow the same rule for the title strip and the whole card.
	 */
	public void bodyBgSet(LinearLayout layout, int type) {
		switch (type) {
		case 0:
			layout.setBackgroundResource(R.drawable.card_0_body);
			break;
		case 1:
			layout.setBackgroundResource(R.drawable.card_1_body);
			break;
		case 2:
			layout.setBackgroundResource(R.drawable.card_2_body);
			break;
		case 3:
			layout.setBackgroundResource(R.drawable.card_3_body);
			break;
		case 4:
			layout.setBackgroundResource(R.drawable.card_4_body);
			break;
		  }

	}

	public void titleBgSet(LinearLayout layout, int type) {
		switch (type) {
		case 0:
			layout.setBackgroundResource(R.drawable.card_0_title);
			break;
		case 1:
			layout.setBackgroundResource(R.drawable.card_1_title);
			break;
		case 2:
			layout.setBackgroundResource(R.drawable.card_2_title);
			break;
		case 3:
			layout.setBackgroundResource(R.drawable.card_3_title);
			break;
		case 4:
			layout.setBackgroundResource(R.drawable.card_4_title);
			break;
		}

	}

	public void BgSet(LinearLayout layout, int type) {
		switch (type) {
		case 0:
			layout.setBackgroundResource(R.drawable.card_0);
			break;
		case 1:
			layout.setBackgroundResource(R.drawable.card_1);
			break;
		case 2:
			layout.setBackgroundResource(R.drawable.card_2);
			break;
		case 3:
			layout.setBackgroundResource(R.drawable.card_3);
			break;
		case 4:
			layout.setBackgroundResource(R.drawable.card_4);
			break;
		}

	}

	/**
	 * Counts window attachments, so the first one, which follows onCreate's own load, does not
	 * reload.
	 */
	int resumeCount = 0;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 再次显示时(DesktopActivity 不恢复嵌入的界面，只把它重新放进窗口)，
		// 订购、收藏、删除或登录之后(AUTO_LOAD_DATA)重新加载
		if (resumeCount++ > 0 && AUTO_LOAD_DATA) {
			initdata();
			upView();
		}
	}

}

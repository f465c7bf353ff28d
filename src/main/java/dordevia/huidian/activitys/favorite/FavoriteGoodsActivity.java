/*
 * Shows the cached favourite products of one category as swipeable pages, one page per product.
 * onCreate looks up the views first, then attaches listeners, then reads the intent extras. From
 * those extras it picks the title and page colour and loads the product list, either from a
 * serialized cache when a user token exists or as an empty list. InitDataTask keeps the products
 * whose fav type equals a given string, builds one page per match, and installs the pages in the
 * ViewPager with a page counter. The three tab images rerun that task with favtype, expired or
 * used. Tapping a product image toggles an overlay whose large image LoadImgTask fetches; Back
 * closes the overlay before leaving.
 */
package dordevia.huidian.activitys.favorite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.adapter.PagerViewAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.SerizlizationUtil;
import dordevia.huidian.domain.Product;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGoodsActivity extends Activity{

	ViewPager vPager;
	TextView curPage;
	TextView pageCount;
	TextView title;

	RelativeLayout toggle_lay;
	ImageView bigimg;
	
	LayoutInflater mInflater;
	Button btnBack;

	String titleText;
	String bgColor;
	String expired;
	String used;

	ImageView not_used;
	ImageView valid_good;
	ImageView used_good;
	LinearLayout expiredLayout;

	String favtype;

	/**
	 * Page background colours, picked in initParams by favtype: "0" takes index 0, "1" index 1,
	 * "2" index 2, "10" index 3 and "12" index 4.
	 */
	private String[] colors = {"#AC1F24","#E58823","#69AF74","#66B7DE","#904F9B"};
	


	@SuppressWarnings("unchecked")
	List<Product> productList = new ArrayList<Product>();
	Bundle extras ;
	/**
	 * initData must run last because initParams changes the visibility of expiredLayout and
	 * used_good, which initView looks up first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_favorite_goods_layout);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);
		curPage = (TextView) findViewById(R.id.curPage);
		pageCount = (TextView) findViewById(R.id.pageCount);
		vPager = (ViewPager) findViewById(R.id.vPager);

		toggle_lay = (RelativeLayout) findViewById(R.id.toggle_lay);
		bigimg = (ImageView) findViewById(R.id.product_big_img);
		not_used = (ImageView) findViewById(R.id.use_enable);
		valid_good = (ImageView) findViewById(R.id.valid_good);
		used_good = (ImageView) findViewById(R.id.used_good);

		expiredLayout = (LinearLayout) findViewById(R.id.h2);
	}

	private void initData() {
		initParams();
		title.setText(titleText);
		// The first load filters by favtype, so the page opens on the "not used" tab's products.
		new InitDataTask().execute(favtype);
	}

	private void initEvent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		not_used.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				not_used.setImageDrawable(getResources().getDrawable(R.drawable.use_enable_selected));
				valid_good.setImageDrawable(getResources().getDrawable(R.drawable.valid_notselected));
				used_good.setImageDrawable(getResources().getDrawable(R.drawable.used_notselected));
				// Each tab sets its own image to selected and the other two to not-selected, then
				// reloads. Each tab filters by a different extra: favtype here, expired and used
				// below.
				new InitDataTask().execute(favtype);
			}
		});

		valid_good.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				not_used.setImageDrawable(getResources().getDrawable(R.drawable.use_enable_notselect));
				valid_good.setImageDrawable(getResources().getDrawable(R.drawable.valid_selected));
				used_good.setImageDrawable(getResources().getDrawable(R.drawable.used_notselected));
				new InitDataTask().execute(expired);
			}
		});

		used_good.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				not_used.setImageDrawable(getResources().getDrawable(R.drawable.use_enable_notselect));
				valid_good.setImageDrawable(getResources().getDrawable(R.drawable.valid_notselected));
				used_good.setImageDrawable(getResources().getDrawable(R.drawable.used_selected));
				new InitDataTask().execute(used);
			}
		});

		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initParams() {
		try{
			extras = getIntent().getExtras();

			/*获取过期参数*/
			expired  = extras.getString("expired");
			// A missing or empty "expired" extra hides the whole expiredLayout.
			if(expired==null||expired.equals("")){
				expiredLayout.setVisibility(View.GONE);
			}

			used = extras.getString("used");
			// The used tab image becomes visible only when a "used" extra is present, even an
			// empty one.
			if(used!=null){
				used_good.setVisibility(View.VISIBLE);
			}

			favtype = extras.getString("favtype");
			// The checks are independent ifs on exact strings. A favtype outside "0", "1", "2",
			// "10" and "12" leaves titleText and bgColor unset.
			if(favtype.equals("0")) {
				titleText = "优惠劵" ;
				bgColor = colors[0];
			}
			if(favtype.equals("1")) {
				titleText = "信用卡打折" ;
				bgColor = colors[1];
			}
			if(favtype.equals("2")) {
				titleText = "原价商品" ;
				bgColor = colors[2];
			}
			if(favtype.equals("10")) {
				titleText = "连锁品牌" ;
				bgColor = colors[3];
			}
			if(favtype.equals("12")) {
				titleText = "商场活动" ;
				bgColor = colors[4];
			}
			mInflater = this.getLayoutInflater();

			String token = ConfigUtils.getString(this, "USER_TOKEN");
			// With an empty token the list stays empty, so InitDataTask builds no product pages
			// and shows the "no details" page.
			if (!"".equals(token)) {
				productList = (List<Product>)SerizlizationUtil.unSerializable(Constant.FAVORITE_SERIALIZATION_FILE);
			} else {
				productList = new ArrayList<Product>();
			}
		}catch (Exception e) {
			// Any exception in reading extras or the cache is only logged. Fields assigned before
			// the failure keep their values.
			L.e("加载收藏缓存数据:", e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOperation = false;
		// Only the first, non-repeated Back press is handled. It closes an open overlay, or leaves
		// for MainActivity when no overlay is open, and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(toggle_lay.getVisibility() == View.VISIBLE) {
				toggle_lay.setVisibility(View.GONE);
			} else {
				back();
			}
			isOperation = true;
		} else {
			isOperation = super.onKeyDown(keyCode, event);
		}
		return isOperation;
	}

	private void back() {
		ChangeViewUtil.change(this, MainActivity.class);
	}
	
	/*自定义监听*/
	class ToggleImgOnClickListener implements View.OnClickListener{

		private String imgUrl;

		public ToggleImgOnClickListener(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			if(toggle_lay.getVisibility() == View.GONE) {
				toggle_lay.setVisibility(View.VISIBLE);
				new LoadImgTask().execute(imgUrl);
			} else {
				toggle_lay.setVisibility(View.GONE);
			}			
		}
	}

	/**
	 * 自定义页面切换监听
	 *
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			curPage.setText("" + (position + 1));
			// Clears the large image so the overlay never shows the previous page's picture after
			// a swipe.
			bigimg.setImageBitmap(null);
		}
	}

	/**
	 * 加载图片，异步
	 * 
	 *
	 */
	class LoadImgTask extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// params[0] is the image URL passed from ToggleImgOnClickListener.
			return ImageUtils.getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			bigimg.setImageBitmap(bitmap);
			super.onPostExecute(bitmap);
		}
	}

	class InitDataTask extends AsyncTask<String, String, List<View>> {
		@Override
		protected List<View> doInBackground(String... param) {
			List<View> viewList = new ArrayList<View>();
			String type = param[0];
			// Each call filters the whole productList again, so switching tabs rebuilds every page
			// from scratch.
			int len = productList.size();
			for(int i=0;i < len; i++) {
				// A product matches when its getFavType string equals the type argument exactly.
				if(productList.get(i).getFavType().equals(type)){
					View v = mInflater.inflate(R.layout.activity_favorite_alldetails_layout, null);
					v.setBackgroundColor(Color.parseColor(bgColor));
					Product p = productList.get(i);
					TextView productName = (TextView) v.findViewById(R.id.product_name);
					TextView account = (TextView) v.findViewById(R.id.account);
					ImageView product_img = (ImageView) v.findViewById(R.id.product_img);
					TextView valid = (TextView) v.findViewById(R.id.valid);
					TextView discount = (TextView) v.findViewById(R.id.discount);
					TextView adress = (TextView) v.findViewById(R.id.adress);
					TextView bus = (TextView) v.findViewById(R.id.bus);
					TextView tel = (TextView) v.findViewById(R.id.tel);

					productName.setText(p.getProductName());
					account.setText(ConfigUtils.getString(getBaseContext(), "USER_ID"));
					// The thumbnail is decoded from the product's stored base64 image, not fetched
					// from its URL.
					product_img.setImageBitmap(ImageUtils.getBitmap(p.getImageBASE64().getBytes()));

					product_img.setOnClickListener(new ToggleImgOnClickListener(p.getImageUrl()));
					// The overlay's listener is replaced for each matching product, so it ends up
					// holding the URL of the last one built.
					toggle_lay.setOnClickListener(new ToggleImgOnClickListener(p.getImageUrl()));

					valid.setText(p.getStartTimeFormat() + " 至 " + p.getEndTimeFormat());
					discount.setText(p.getDiscount());
				
					// Type "10" hides the complete_detail block. Every other type fills in the
					// company's address, route and telephone.
					if (type.equals("10")){//连锁品牌
						LinearLayout completeDetail = (LinearLayout) v.findViewById(R.id.complete_detail);
						completeDetail.setVisibility(View.GONE);
					}else{
						adress.setText(p.getCompany().getAddress());
						bus.setText(p.getCompany().getRoute());
						tel.setText(p.getCompany().getTel());
					}
					viewList.add(v);
				}	
			}
			return viewList;
		}

		@Override
		protected void onPostExecute(List<View> viewList) {
			// With n pages the counter reads "1" and n. Without any, a single placeholder page is
			// shown and both counters read "0".
			if (viewList.size() > 0) {
				PagerViewAdapter adapter = new PagerViewAdapter(viewList);
				curPage.setText("1");
				pageCount.setText("" + viewList.size());
				vPager.setCurrentItem(0);
				vPager.setAdapter(adapter);
			}else{
				View v = mInflater.inflate(R.layout.activity_favorite_nodetails_layout, null);
				List<View> noviewList = new ArrayList<View>();
				noviewList.add(v);
				PagerViewAdapter adapter = new PagerViewAdapter(noviewList);
				curPage.setText("0");
				pageCount.setText("0");
				vPager.setCurrentItem(0);
				vPager.setAdapter(adapter);
			}

			super.onPostExecute(viewList);
		}
	}
}

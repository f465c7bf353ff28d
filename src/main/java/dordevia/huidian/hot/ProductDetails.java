/*
 * Shows one coupon product and its merchant, loaded as JSON from the server by product id, and
 * lets the user favourite the merchant, order the coupon and share it. onCreate reads the intent
 * extras and starts GetProduct, then finds the views and attaches listeners. GetProduct's
 * onPostExecute fills the views and stores ids, image URLs, the branch list and the share text in
 * fields, and only then makes the main layout visible. The click handlers read those fields, so
 * until loading ends they act on null or empty values. The last product id and JSON live in static
 * fields, so a later instance opened for the same product, or without a product id, reuses that
 * response. Tasks for ordering, favouriting and posting to Renren or QQ Weibo report back through
 * dialogs or toasts, and each finished post is counted with ShareCountTask.
 */
package dordevia.huidian.hot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;
import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.QQAuthConstant;
import dordevia.huidian.activitys.favorite.MainActivity;
import dordevia.huidian.activitys.privilege.AddCommentActivity;
import dordevia.huidian.activitys.privilege.CommentsListActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.auth.renren.RenrenLoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.QQAuthUtil;
import dordevia.huidian.common.RenrenUtil;
import dordevia.huidian.common.ShareActivity;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Store;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.task.ShareCountTask;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends Activity implements OnTabActivityResultListener
{
	/**
	 * Product id whose response is held in json; static so it outlives this activity and is
	 * compared by GetProduct before any request.
	 */
	private static String id = "";
	/**
	 * Raw JSON of the last requested product, or null when nothing was fetched yet or the last
	 * request returned null.
	 */
	private static String json;
	/**
	 * Static, so a new instance sees the previous company's card id until its own load completes;
	 * it is passed as text to VipCardDetailsActivity.
	 */
	private static int Card_id=0;  //商家绑定会员卡id
	/**
	 * Branches that accept the product, appended one per supportBranchs entry during loading and
	 * handed to StoresActivity.
	 */
	private List<Store> list_store=new ArrayList<Store>();
	private ImageDownloader imageDownloader;
	/**
	 * Stays 0 until the product loads, so a click on the comment row before then opens
	 * AddCommentActivity.
	 */
	private int commentCounts;  //评论条数
	private LinearLayout cards,layout_main;
	private RelativeLayout big_photo_layout,comment_details,comment_name,comment_total;
	private TextView store_avarage,store_name,stores,avgMoney,companyintro,productTime,commentName,commentDay,commentDetails,product_name;
	private TextView productRule,product_starTimes,commentCount,product_details,product_discount,productIntro,product_count,more_comment;
	ImageView imageview_good,imageview_card,big_photo;
	private Button close ,becomeMember,collect_shop,btnBack,hotBack;
	private RatingBar product_starAvg;
	/**
	 * Filled from the product JSON in GetProduct; msg is built last, so it stays null if parsing
	 * failed earlier.
	 */
	private String product_id,company_id,companyImageURL,productimageURL,msg,type,companyName,productName;
	private static String IsHot;  //从热门打开时非空；从其它界面返回(不带productId)时沿用
	/**
	 * count comes from the intent, and the value "one" hides the link to other products;
	 * extraProductId is the id requested from the server.
	 */
	private String count="",extraProductId="";
	private ImageView store_image,product_image,product_image_order,product_image_term,product_image_share;
	
	/**
	 * Returns kilometres truncated to one decimal: distanceBetween writes metres into results[0],
	 * dividing by 100 and truncating to int gives tenths of a kilometre, and dividing by 10.0
	 * converts back, e.g. 1234.5 m gives 12.345, then 12, then 1.2.
	 */
	public double getDistance(double lat1,double lon1, double lat2, double lon2) {
		float[] results=new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return (int)(results[0]/100f)/10.0;
	}
	/**
	 * Copied from the "LOGIN" extra when it is present, otherwise stays empty.
	 */
	String LOGIN ="";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.hot_product_layout);
	    // initData starts the load before initView, yet the views are found in time because
	    // GetProduct's onPostExecute is posted to the main thread and can run only after onCreate
	    // returns.
	    initData();
	    initView();
	    initEvents();
	  }  
	/**
	 * These lifecycle overrides only call through to Activity and add no behaviour.
	 */
	@Override
		protected void onRestart() {
			super.onRestart();
		}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Looks up every view from hot_product_layout and sets its starting visibility, so it must run
	 * after setContentView.
	 */
	private void initView() 
	{
		productRule = (TextView) findViewById(R.id.productRule);
		commentDetails = (TextView) findViewById(R.id.commentDetails);
		commentName = (TextView) findViewById(R.id.commentUser);
		commentDay = (TextView) findViewById(R.id.commentDay);
		
		store_avarage = (TextView) findViewById(R.id.store_avarage);
		avgMoney = (TextView) findViewById(R.id.store_scan);
		companyintro = (TextView) findViewById(R.id.intro);
		store_name = (TextView) findViewById(R.id.store_name);
		product_count = (TextView) findViewById(R.id.product_count);
		productIntro = (TextView) findViewById(R.id.product_intro);
		
		productTime = (TextView) findViewById(R.id.productTime);
		product_starAvg = (RatingBar) findViewById(R.id.product_starAvg);
		product_starTimes = (TextView) findViewById(R.id.product_starTimes);
		comment_name=(RelativeLayout)findViewById(R.id.comment_name);
		comment_details=(RelativeLayout)findViewById(R.id.comment_detail);
		commentCount = (TextView) findViewById(R.id.commentCounts);
		comment_total=(RelativeLayout)findViewById(R.id.comment_more);
		more_comment = (TextView) findViewById(R.id.more_comment);
		hotBack = (Button) findViewById(R.id.btnBack2);
		becomeMember = (Button) findViewById(R.id.becomeMember);
		collect_shop = (Button) findViewById(R.id.collect_shop);
		close = (Button) findViewById(R.id.close);
		btnBack = (Button) findViewById(R.id.btnBack);
		stores = (TextView) findViewById(R.id.stores);
		cards = (LinearLayout) findViewById(R.id.cards);
		
		imageview_good=(ImageView)findViewById(R.id.imageview_good);
		imageview_card=(ImageView)findViewById(R.id.imageview_card);
		 big_photo= (ImageView)findViewById(R.id.big_photo);
		product_discount = (TextView) findViewById(R.id.product_discount);
		product_details = (TextView) findViewById(R.id.product_details);
		 store_image = (ImageView) findViewById(R.id.store_image);
		 product_image = (ImageView) findViewById(R.id.product_image);
		 product_name=(TextView)findViewById(R.id.product_name);
		 product_image_order=(ImageView)findViewById(R.id.product_image_order);
		 product_image_term=(ImageView)findViewById(R.id.product_image_term);
		 product_image_share=(ImageView)findViewById(R.id.product_image_share);
		 layout_main=(LinearLayout)findViewById(R.id.layout_main);
		 big_photo_layout=(RelativeLayout)findViewById(R.id.big_photo_layout);
		 
		 // Main content stays hidden until GetProduct has parsed a response, so a failed or
		 // unparsable load never shows a half-filled page.
		 layout_main.setVisibility(View.INVISIBLE);
		 more_comment.setVisibility(View.GONE);
		 // The button back to the hot list is shown only when the "HasHot" config flag is true.
		 if(!ConfigUtils.getBoolean(this, "HasHot"))
		 {
			 hotBack.setVisibility(View.GONE);
		 }
	}
	/**
	 * Each handler reads fields that GetProduct fills, so clicks made before loading ends see null
	 * ids, URLs and message.
	 */
	private void initEvents() 
	{ 
		close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hides the enlarged-image overlay and reloads both thumbnails with FIT_XY so they
				// fill their views again.
				big_photo_layout.setVisibility(View.INVISIBLE);
				store_image.setScaleType(ImageView.ScaleType.FIT_XY);
				product_image.setScaleType(ImageView.ScaleType.FIT_XY);
				imageDownloader.download(companyImageURL, store_image);
				imageDownloader.download(productimageURL, product_image);
			}
		});
		
	store_image.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			// The overlay shows the drawable and background the merchant thumbnail already holds;
			// nothing is downloaded.
			big_photo.setImageDrawable(store_image.getDrawable());
			big_photo.setBackgroundDrawable(store_image.getBackground());
			big_photo_layout.setVisibility(View.VISIBLE);
		}
	});
	product_image.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			big_photo.setImageDrawable(product_image.getDrawable());
			big_photo.setBackgroundDrawable(product_image.getBackground());
			big_photo_layout.setVisibility(View.VISIBLE);
		}
	});
	comment_total.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			//点击全部评论，做操作
			Bundle b = new Bundle();
			b.putSerializable("id", product_id);
			b.putInt("index_jump", 0);
			// With at least one comment the full list opens, and with none the user goes straight
			// to writing one; both screens get the product id and index_jump 0.
			if(commentCounts>0)
				ChangeViewUtil.change(ProductDetails.this, CommentsListActivity.class, b);
			else
				ChangeViewUtil.change(ProductDetails.this, AddCommentActivity.class, b);
		}
	});
	collect_shop.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Favouriting needs a saved user token and sends it with companyId as a query string;
			// without a token, LoginActivity opens with the same extras the order button uses.
			String token = ConfigUtils.getString(ProductDetails.this, "USER_TOKEN");
			if (!StringUtil.isNull(token)) {
				StringBuffer sb = new StringBuffer();
				sb.append("token=" + token);
				sb.append("&companyId=" + company_id);
				new CollectionCompanyTask().execute(sb.toString());
			} else {
				Bundle b=new Bundle();
				b.putBoolean("EXTRA_LOGIN_ISBACK", true);
				b.putInt("index_jump", 1);
				b.putBoolean("isDestroy", true);
				b.putBoolean("ProductDetails", true);
				ChangeViewUtil.change(ProductDetails.this, LoginActivity.class,b);
			}
		}
	});
	product_image_order.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// Same token check as favouriting, but productId is sent to OrderTask instead of
			// companyId.
			String token = ConfigUtils.getString(ProductDetails.this, "USER_TOKEN");
			if (!StringUtil.isNull(token)) {
				StringBuffer sb = new StringBuffer();
				sb.append("token=" + token);
				sb.append("&productId=" + product_id);
				new OrderTask().execute(sb.toString());
			} else {
				Bundle b=new Bundle();
				b.putBoolean("EXTRA_LOGIN_ISBACK", true);
				b.putInt("index_jump", 1);
				b.putBoolean("isDestroy", true);
				b.putBoolean("ProductDetails", true);
				ChangeViewUtil.change(ProductDetails.this, LoginActivity.class,b);
			}
		}
	});
	product_image_term.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
				// what = 5 together with the share text is the message DesktopActivity's handler
				// receives. Any exception from sending shows a generic error toast.
				Message message = new Message();
				message.what = Globle.SMS_TO_FRIENDS;
				message.obj = msg;
				DesktopActivity.handler.sendMessage(message);
			}catch(Exception e)
			{
				Toast toast = Toast.makeText(ProductDetails.this, "未知错误", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	});
	
	product_image_share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The which index follows the array order: 0 Sina Weibo, 1 Tencent Weibo, 2
				// Renren, 3 SMS.
				DialogUtil.listDialog(ProductDetails.this, "分享到:", new String[]{"新浪微博","腾讯微博","人人网","短信"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The title is used only by the Renren blog post; the other targets send
						// msg.
						String title="亲，我在惠点优惠发现了"+companyName+"提供的优惠券   "+productName;
						if (which == 3)//短信
						{
			                // SMS sharing sends the same handler message as the SMS button.
			                Message message = new Message();
			                message.what = Globle.SMS_TO_FRIENDS;
			                message.obj = msg;
			                DesktopActivity.handler.sendMessage(message);
						}
						else if(which==2)//人人网
						{
							// With a valid Renren token the blog post goes out at once; otherwise
							// autoShareType is set, RenrenLoginActivity opens, and nothing is
							// posted in this click.
							if(RenrenUtil.isTokenValid(ProductDetails.this)){
								new SendRenrenBlogTask().execute(new String[]{title,msg,product_id});
							}else{
								autoShareType=AutoShareType.RENREN;
								Bundle b = new Bundle();
								b.putBoolean("isDestroy", false);
								ChangeViewUtil.change(ProductDetails.this, RenrenLoginActivity.class, b);
							}
						}else if(which==1)//腾讯微博
						{
							// Without QQ authorization, the click only starts authorization and
							// marks QQ; nothing is posted.
							if(QQAuthUtil.isAuth(ProductDetails.this))
							{
								new SendQQWeiboTask().execute(new String[]{msg,product_id});
							}							
							else{
								QQAuthUtil.auth(ProductDetails.this);
								autoShareType = AutoShareType.QQ;
							}		
							
						}else if(which==0)//新浪微博
						{
							// Sina sharing is handed to ShareActivity with the message and the
							// product id.
							Bundle b=new Bundle();
							b.putBoolean("ProductDetails",true);
							b.putString("message", msg);
							b.putString("id", product_id);
							ChangeViewUtil.change(ProductDetails.this, ShareActivity.class,b);
						}
						
					}
				}).show();
		}
	});
	hotBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ChangeViewUtil.change(ProductDetails.this, HotActivity.class);
		}
	});
	
	btnBack.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// IsHot decides which list to return to; after switching, that activity's static
			// handler gets an empty message with what 0.
			if (!StringUtil.isNull(IsHot)) {
				ChangeViewUtil.change(ProductDetails.this, HotActivity.class);
				HotActivity.handler.sendEmptyMessage(0);
			} else {
				ChangeViewUtil.change(ProductDetails.this, ShangXunActivity1.class);
				ShangXunActivity1.handler.sendEmptyMessage(0);
			}
		}
	});
	becomeMember.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Card_id is passed as a string; this button is hidden when it is 0.
			Bundle b = new Bundle();
			b.putInt("index_jump",5);  
			b.putString("cardid", String.valueOf(Card_id));
			ChangeViewUtil.change(ProductDetails.this, VipCardDetailsActivity.class, b);
		}
	});
	cards.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens ProductsActivity for the merchant's products; this row is hidden when count is
			// "one" or the merchant has at most one available product.
			Bundle b = new Bundle();
			b.putString("companyId", company_id);
			b.putBoolean("ProductDetails", true);
			ChangeViewUtil.change(ProductDetails.this,
					ProductsActivity.class, b);
		}
	});
	stores.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle b = new Bundle();
			// The branch list becomes the single element of an outer list under the "list" key,
			// sent along with count and type.
			ArrayList list = new ArrayList();
			list.add(list_store);
			b.putParcelableArrayList("list", list);
			b.putString("count", count);
			b.putString("type", type);
			ChangeViewUtil.change(ProductDetails.this,
					StoresActivity.class, b);

		}
	});
	}
	    
	/**
	 * The ImageDownloader is set up before the load starts, because both onPostExecute and the
	 * close handler use it.
	 */
	private void initData()
	{	
		imageDownloader = new ImageDownloader(this);//缩率图
    	imageDownloader.setThumbnail(160, 160);
    	imageDownloader.setPixels(10);//角为圆角
		Intent intent = getIntent();
		Bundle b=intent.getExtras();
		
		if(intent.hasExtra("LOGIN")){
			LOGIN=b.getString("LOGIN");
		}
		extraProductId = b.getString("productId");
		if (b.containsKey("productId")) IsHot= b.getString("IsHot");
		count = b.getString("count");
		System.out.println("获得的id为"+extraProductId);
		
		getIntent().hasExtra("products");
		// A null or empty extraProductId makes GetProduct return the cached JSON instead of making
		// a request.
		new GetProduct().execute(new String[] { extraProductId});  //productID
	}
	 //获取特定产品
		class GetProduct extends AsyncTask<String, String, String> {
			/**
			 * Shown in onPreExecute and dismissed in onPostExecute whatever the result; the user
			 * can cancel it.
			 */
			CustomProgressDialog mpDialog;
			@Override
			protected void onPreExecute() {
				if (mpDialog == null) {
					mpDialog = CustomProgressDialog.createDialog(ProductDetails.this);
					mpDialog.setMessage("");
					mpDialog.setCancelable(true);
				}
				mpDialog.show();
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String param = params[0];
			
				// With no id, the stored JSON is returned, which is null if nothing has loaded
				// yet; with the same id and non-null JSON it is reused; otherwise findProductById
				// is requested.
				if (StringUtil.isNull(param)) {
					return json;
				}
				// the last loaded product is cached in the static fields; a failed request is not
				if (id.equals(param) && json != null) {
					return json;
				} else {
					// The static id is updated before the request, so a later call with the same
					// id and a null json requests again.
					id = param;
					// This local shadows the static id and holds the query string, not the bare
					// id.
					String id = "productId=" + param;
					
					json = NetworkUtil.get("jsonProductV2!findProductById.action", id,ProductDetails.this);
					
					return json;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				mpDialog.dismiss();
				// 读取失败(没有回应)：页面保持隐藏
				if (result == null) return;
				// A branch count of "one" from the intent hides the link to the merchant's other
				// products.
				if(!StringUtil.isNull(count) && count.equals("one")){  //只有一家分店时
					cards.setVisibility(View.GONE);
				}
				try {
					JSONObject productJson = new JSONObject(result);
					
					// Any missing key or wrong type throws JSONException, which skips the rest of
					// the parsing and leaves layout_main hidden.
					commentCounts=productJson.getInt("commentsCount");
					String rules=productJson.getString("rules");
					if(StringUtil.isNull(rules))
						productRule.setText("使用限制：暂无");
					else
						productRule.setText("使用限制："+rules);
					commentCount.setText("共有"+commentCounts+"条评论");
					// Without comments, the rows for the latest comment's author and text are
					// hidden; otherwise the first entry of lastest2Comments fills them.
					if(commentCounts<=0)
					{
						comment_name.setVisibility(View.GONE);
						comment_details.setVisibility(View.GONE);
					}
					else
					{
						JSONObject comment = productJson.getJSONArray("lastest2Comments").getJSONObject(0);
						String str=comment.getString("accountId");
						// Masks the account id to its first character, "**" and its second-to-last
						// character, e.g. "abcdef" becomes "a**e".
						commentName.setText(str.substring(0, 1)+"**"+str.subSequence(str.length()-2, str.length()-1));
						commentDay.setText(comment.getString("pubTimeString"));
						commentDetails.setText(comment.getString("content"));
					}
					product_id=productJson.getString("id");
				    String starScore=productJson.getString("starScore");
					String starTimes=productJson.getString("starTimes");   //打分次数
					// starTimes is compared as a string: "0" shows no rating, and any other value
					// shows starScore parsed as stars, e.g. "4.5" gives 4.5.
					if(starTimes.equals("0")){
						product_starTimes.setText("暂无打分");
						product_starAvg.setRating((float)0);
					}
					else{
						product_starTimes.setText("已有"+starTimes+"人打分");
						product_starAvg.setRating((float) Double.parseDouble(starScore));
					}
					
					String countDownTimeString=productJson.getString("countDownTimeString");
					// The two literal server values for permanent and expired are shown as the
					// activity's state; any other value is treated as remaining time.
					if(countDownTimeString.equals("常年有效") || countDownTimeString.equals("已过期")){
						productTime.setText("此活动"+countDownTimeString);
					}else
						productTime.setText("距离活动结束还有"+countDownTimeString);
					String discount=productJson.getString("discount");
					product_details.setText(discount);
					String intro=productJson.getString("intro");
					 productName=productJson.getString("productName");
					product_discount.setText(productName);
					productIntro.setText(intro);
					String ownersCount=productJson.getString("ownersCount");
					product_count.setText("已有"+ownersCount+"人拥有此优惠");
					
					productimageURL = productJson.getString("imageURL");
					imageDownloader.download(productimageURL, product_image);
					
					// typeCard decides which badge icon stays visible and which product-type label
					// is shown.
					if(productJson.getBoolean("typeCard"))
					{
						imageview_good.setVisibility(View.GONE);
						product_name.setText("信用卡折扣");
					}
					else
					{
						imageview_card.setVisibility(View.GONE);
						product_name.setText("优惠券");
					}
					JSONObject companyJson = productJson.getJSONObject("company");
					 companyName=companyJson.getString("companyName");
					store_name.setText(companyName+"(总店)");
					companyImageURL = companyJson.getString("companyImageURL");		
					imageDownloader.download(companyImageURL, store_image);
					companyintro.setText(companyJson.getString("intro"));
					company_id=companyJson.getString("id");
					// A merchant with at most one available product hides the link to its product
					// list.
					if(companyJson.getInt("productsAvailCount")<=1)
					{
						cards.setVisibility(View.GONE);
					}
					Card_id=companyJson.getInt("currentMemberCardId");   //绑定会员卡id  如果没有绑定  则为0
					if(Card_id==0)
					{
						becomeMember.setVisibility(View.GONE);
					}
					
					// -1 means no average spend is known.
					int count_avgMoney = companyJson.getInt("count_avgMoney");
					// 设置人均几元
					if (count_avgMoney == -1) {
						avgMoney.setText("人均/暂无");
					} else {
						avgMoney.setText("人均/" + count_avgMoney + "元");
					}
					store_avarage.setText("已有" + companyJson.getString("count_click") + "人浏览");
					
					// The branch count shown is the array length; each Store gets a distance from
					// MyApplication.y as latitude and MyApplication.x as longitude to the branch's
					// gpsLat and gpsLong.
					JSONArray branchesJson = productJson.getJSONArray("supportBranchs");
					stores.setText("可用分店("+branchesJson.length()+"家)");
					for(int i=0;i<branchesJson.length();i++)
					{
						JSONObject branchJson = branchesJson.getJSONObject(i);
						list_store.add(new Store(branchJson.getString("branchName"), branchJson.getString("address"), branchJson.getString("route"), String.valueOf(getDistance(Double.parseDouble(MyApplication.y), Double.parseDouble(MyApplication.x), Double.parseDouble(branchJson.getString("gpsLat")), Double.parseDouble(branchJson.getString("gpsLong")))),              
								branchJson.getString("tel"),  branchJson.getString("gpsLat"), branchJson.getString("gpsLong")));
					}
					
					// Share text from the SHARE_SMS resource, filled with merchant, product and a
					// link; the SMS, Sina, QQ and Renren shares all send it.
					msg =getString(R.string.SHARE_SMS,companyName,productName,"http://www.coupons.example");
					// Reached only when every field parsed without an exception.
					layout_main.setVisibility(View.VISIBLE);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	// 短信分享返回后统计分享次数
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result for request code 1087 with RESULT_OK is counted, by posting productId to
		// ShareCountTask.
		if (requestCode == 1087 && resultCode == RESULT_OK) {
			new ShareCountTask(this).execute(new String[]{"productId="+product_id});
		}
	}
	 /**
	  * Share targets; autoShareType is set to the one chosen when Renren or QQ needs sign-in
	  * first.
	  */
	 enum AutoShareType{
			NONE,SINA,RENREN,QQ
		}
	    AutoShareType autoShareType=AutoShareType.NONE;
	
		/**
		 * Posts params[0] as a QQ Weibo status in the background using tokens saved in config;
		 * params[1] is the product id counted afterwards.
		 */
		class SendQQWeiboTask extends
				AsyncTask<String, String, Boolean> {	
			String id=null;
			@Override
			protected Boolean doInBackground(String... params) {
				String msg = params[0];
				id=params[1];
				// Spaces are removed from the message before posting.
				msg = msg.replace(" ", "");			
				QqTSdkService service = QQAuthConstant.getInstance().getQqTSdkService();
				// The SDK's token object gets the saved access token and secret before addStatus,
				// so the post uses the stored login.
				QqTAppAndToken qqTAppAndToken = service.getQqTAppAndToken();
				String token = ConfigUtils.getString(ProductDetails.this, "CONFIG_QQ_WEIBO_ACCESS_TOKEN");
				String token_secret = ConfigUtils.getString(ProductDetails.this, "CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET");
				qqTAppAndToken.setAccessToken(token);
				qqTAppAndToken.setTokenSecret(token_secret);
				service.setQqTAppAndToken(qqTAppAndToken);
				return service.addStatus(msg, null);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// The share is counted whether or not the post succeeded.
				ToastUtil.show(ProductDetails.this, result ? "分享成功!" : "分享失败!");
				new ShareCountTask(ProductDetails.this).execute(new String[]{"productId="+id});
				super.onPostExecute(result);
			}
		}	

		/**
		 * Publishes a Renren blog with title params[0] and body params[1]; params[2] is the
		 * product id counted afterwards.
		 */
		class SendRenrenBlogTask extends AsyncTask<String,String,Boolean> {
			String id=null;
			@Override
			protected Boolean doInBackground(String... params) {
				id=params[2];
				RenrenUtil renren = new RenrenUtil(ProductDetails.this);
				return renren.publishBlog(params[0],params[1]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// As with QQ, the share count is sent after a failed post as well.
				ToastUtil.show(ProductDetails.this, result ? "分享成功!" : "分享失败!");
				new ShareCountTask(ProductDetails.this).execute(new String[]{"productId="+id});
				super.onPostExecute(result);
			}
		}
	//购买功能
		class OrderTask extends AsyncTask<String, String, String>
		{
			CustomProgressDialog mpDialog;
			private  String pMsg = "订购中,请稍候!";
			@Override
			protected void onPreExecute()
			{
				if (mpDialog == null)
				{
					mpDialog = CustomProgressDialog.createDialog(ProductDetails.this);
					mpDialog.setMessage("");
					mpDialog.setCancelable(true);
				}
				mpDialog.show();
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... params)
			{
				String param = params[0];
				// Sends the token and productId query string to tryOrder and hands the raw
				// response to onPostExecute.
				String url = "jsonProduct!tryOrder.action";
				return NetworkUtil.get(url, param, ProductDetails.this);
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				mpDialog.dismiss();		
				try
				{
					// The reply carries "__ok" or "__error"; on success its text is shown through
					// the parent activity and MainActivity.AUTO_LOAD_DATA is set.
					JSONObject obj = new JSONObject(result);
					if (obj.has("__ok") )
					{
						DialogUtil.showMsg(ProductDetails.this.getParent(), obj.getString("__ok"));
						MainActivity.AUTO_LOAD_DATA = true;
					}else
					{
						String error = obj.getString("__error");
						Log.e("Order", error);
						DialogUtil.showMsg(ProductDetails.this, error);
					}
					
				}catch (Exception e)
				{
					// A null or non-JSON response, or a reply with neither key, ends up here and
					// is shown with the exception message.
					String error = e.getMessage();
					DialogUtil.showMsg(ProductDetails.this.getParent(), "对不起,未能成功订购优惠"+"\n"+":" + error);
					e.printStackTrace();
				}
			}
		}
		
		//收藏商家功能
		class CollectionCompanyTask extends AsyncTask<String, String, String>
		{
			CustomProgressDialog mpDialog;
			private  String pMsg = "收藏中,请稍候!";
			@Override
			protected void onPreExecute()
			{
				if (mpDialog == null)
				{
					mpDialog = CustomProgressDialog.createDialog(ProductDetails.this);
					mpDialog.setMessage("");
					mpDialog.setCancelable(true);
				}
				mpDialog.show();
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... params)
			{
				String param = params[0];
				// Same flow as OrderTask, but it calls tryCompany with companyId.
				String url = "jsonProduct!tryCompany.action";
				return NetworkUtil.get(url, param, ProductDetails.this);
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				mpDialog.dismiss();
		
				try
				{
					JSONObject obj = new JSONObject(result);
					if (obj.has("__ok"))
					{
						DialogUtil.showMsg(ProductDetails.this.getParent(), obj.getString("__ok"));
						MainActivity.AUTO_LOAD_DATA = true;
					
					}else
					{
						String error = obj.getString("__error");
						// Logged under the "Order" tag, the same tag ordering errors use.
						Log.e("Order", error);
						DialogUtil.showMsg(ProductDetails.this, error);
					}
				}catch (Exception e)
				{
					// As in OrderTask, any parse or missing-key failure is shown with the
					// exception message.
					String error = e.getMessage();
					DialogUtil.showMsg(ProductDetails.this.getParent(), "对不起,未能成功收藏\n"+":" + error);
					e.printStackTrace();
				}
			}
		}
		
	 
	 
}

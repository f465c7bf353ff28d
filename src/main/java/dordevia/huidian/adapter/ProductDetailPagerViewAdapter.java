/*
 * Backs a ViewPager of product detail pages. processJson turns a JSON array of product ids into
 * one inflated page view per id. instantiateItem attaches a page and, on its first visit only,
 * starts an InitDataTask that fetches that product and fills the view. The task's onPostExecute
 * binds product, company and latest-comment data, and wires click handlers that open other screens
 * through ChangeViewUtil, post messages to DesktopActivity.handler, or start OrderTask and the
 * share tasks. productIdList, mListViews and positionValue are parallel lists indexed by page
 * position, so processJson must run before the pager asks for pages.
 */
package dordevia.huidian.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;
import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.MainActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.common.QQAuthConstant;
import dordevia.huidian.activitys.privilege.AddCommentActivity;
import dordevia.huidian.activitys.privilege.CommentsListActivity;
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
import dordevia.huidian.domain.Comment;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.Product;
import dordevia.huidian.task.ShareCountTask;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendetec.Weibo;
import zendetec.WeiboException;
import zendetec.androidexamples.OAuthConstant;

/**
 * 浏览产品详细信息
 * 
 * @filename ProductDetailPagerViewAdapter.java
 */

public class ProductDetailPagerViewAdapter extends PagerAdapter {
	/**
	 * Product ids as strings, one per page; index i matches mListViews and positionValue at i.
	 */
	public List<String> productIdList = new ArrayList<String>();
	/**
	 * Static, so the id set here is shared by every adapter instance; processJson compares each
	 * parsed id with it to pick the start page.
	 */
	public static String curId;
	/**
	 * Page views inflated up front by processJson; pages are attached to and detached from the
	 * pager but stay in this list.
	 */
	public List<View> mListViews = new ArrayList<View>();

	private LayoutInflater mInflater = null;
	/**
	 * True at an index once that page's data load has been started, so revisiting a page does not
	 * fetch it again.
	 */
	boolean[] positionValue;
	/**
	 * Written by each InitDataTask in the background, so it holds the product parsed most
	 * recently; SendSinaWeiboTask reads its id.
	 */
	Product product;
	/**
	 * Index of the page whose id matched curId, set during processJson.
	 */
	private int position;
	int SHARE_REQUEST_CODE = 1087;

	private ImageDownloader imageDownloader;

	private Context context;

	public ProductDetailPagerViewAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Only detaches the view from the pager; the view keeps its bound data in mListViews, so
	 * instantiateItem can re-add it later without reloading.
	 */
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mListViews.get(position));
	}

	/**
	 * Page count equals the number of inflated views, so it is 0 until processJson runs.
	 */
	public int getCount() {
		return mListViews.size();
	}

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Attaches the prebuilt view at this position and returns that same view as the page key,
	 * which isViewFromObject relies on by comparing identity.
	 */
	public Object instantiateItem(ViewGroup container, final int position) {
		((ViewPager) container).addView(mListViews.get(position));
		// First attachment only: start the network load and mark the slot, so later attachments
		// reuse the already filled view.
		if (!positionValue[position]) {
			initData(position, productIdList.get(position));
			positionValue[position] = true;
		}
		return mListViews.get(position);
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Parses a JSON array of integer product ids, e.g. [12,15,19]: each id is stored as a string
	 * and gets a freshly inflated page, and with curId "15" the position becomes 1 and the method
	 * returns 3.
	 */
	public int processJson(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		int len = jsonArray.length();
		// Sized from this array alone, so its indexes line up with productIdList and mListViews
		// when those lists start empty.
		positionValue = new boolean[len];
		for (int i = 0; i < len; i++) {
			String id = String.valueOf(jsonArray.getInt(i));
			productIdList.add(id);
			mListViews.add(mInflater.inflate(R.layout.activity_privilege_details_item,
					null));
			positionValue[i] = false;
			if (id.equals(curId))
				this.setPosition(i);
		}

		// Tells the pager the page count changed so it calls getCount again.
		notifyDataSetChanged();
		return len;
	}

	/**
	 * Loads asynchronously; the position travels with the task so the result lands in the right
	 * page even if the user has swiped away.
	 */
	private void initData(int position, String id) {
		InitDataTask iTask = new InitDataTask(position);
		iTask.execute(id);
	}

	/**
	 * Looks up every child widget of one page into the holder; the returned view is the same one
	 * passed in.
	 */
	private View initView(View view, ViewPagerHolder holder) {
		holder.productEndTime = (TextView) view
				.findViewById(R.id.product_end_time);
		holder.productImage = (ImageView) view
				.findViewById(R.id.product_image);
		holder.productIntro = (TextView) view.findViewById(R.id.product_intro);
		holder.discount = (TextView) view.findViewById(R.id.product_discount);
		holder.count = (TextView) view.findViewById(R.id.product_count);

		holder.productStarOwnersCount = (TextView) view
				.findViewById(R.id.product_star_owners_count);
		holder.productStarAvg = (RatingBar) view
				.findViewById(R.id.product_starAvg);
		holder.productStarTimes = (TextView) view
				.findViewById(R.id.product_starTimes);
		holder.productOrder = (ImageView) view
				.findViewById(R.id.product_image_order);
		holder.productShare = (ImageView) view
				.findViewById(R.id.product_image_share);
		holder.productTerm = (ImageView) view
				.findViewById(R.id.product_image_term);
		holder.productRules = (TextView) view
				.findViewById(R.id.product_rules);

		holder.commentMore = (RelativeLayout) view
				.findViewById(R.id.comment_more);
		holder.commentMoreOrPublish = (TextView) view
				.findViewById(R.id.comment_more_or_publish);
		holder.commentsLayout = (LinearLayout) view
				.findViewById(R.id.commentsLayout);

		holder.companyAddress = (TextView) view
				.findViewById(R.id.company_address);
		holder.companyImage = (ImageView) view
				.findViewById(R.id.company_image);
		holder.companyIntro = (TextView) view.findViewById(R.id.company_intro);
		holder.companyName = (TextView) view.findViewById(R.id.company_name);
		holder.companyRoute = (TextView) view.findViewById(R.id.company_route);
		holder.companyTel = (TextView) view.findViewById(R.id.company_tel);

		holder.companyTelIco = (ImageView) view
				.findViewById(R.id.company_tel_ico);
		holder.companyAddressIco = (ImageView) view
				.findViewById(R.id.company_address_ico);
		holder.companyRouteIco = (ImageView) view
				.findViewById(R.id.company_route_ico);
		
		
		holder.productCommentCounts = (TextView) view
				.findViewById(R.id.product_comment_count);
		
		holder.getMemberCard=(TextView)view.findViewById(R.id.text_getmembercard_privilege_details);
		return view;
	}

	// 专门用于初始化数据的AsyncTask
	class InitDataTask extends AsyncTask<String, String, Product> {
		/**
		 * Page index this task fills, fixed at construction.
		 */
		private int position;

		public InitDataTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Product doInBackground(String... params) {
			String id = params[0];
			// Runs off the UI thread: fetches the product JSON by id and parses it; any failure
			// while parsing or building the Product returns null, which onPostExecute treats as
			// nothing to show.
			String json = NetworkUtil.get("jsonProduct!findProductWithId.action",
					"productId=" + id, context);
			
			try {
				JSONObject jsonProduct = new JSONObject(json);
				// Assigns the shared adapter field as well as returning it, so the field ends up
				// holding whichever load ran this line last.
				product = new Product(jsonProduct);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return product;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(final Product p) {
			// A null product leaves the pre-inflated page empty, and it is not fetched again
			// because positionValue was already set in instantiateItem.
			if (p != null) {
				// A new holder each time; it only gathers widget references for this binding pass
				// and is not stored.
				ViewPagerHolder holder = new ViewPagerHolder();
				View view = mListViews.get(position);
				initView(view, holder);

				if (!StringUtil.isNull(p.getImageUrl())) {
					// The product thumbnail is requested at 80x80; the company image below uses
					// 160x160.
					imageDownloader = new ImageDownloader(context);
					imageDownloader.setThumbnail(80, 80);
					imageDownloader.download(p.getImageUrl(),
							holder.productImage);
				}
				// holder.discount receives the product name and holder.count receives the discount
				// string.
				holder.discount.setText(p.getProductName());
				holder.count.setText(p.getDiscount());

				if (!StringUtil.isNull(p.getCountDownTimeString())) {
					holder.productEndTime.setText("活动结束还有:"
							+ p.getCountDownTimeString());
				}

				// The average star rating is total score over number of raters with integer
				// division, so a score of 14 from 3 raters shows 4; with no raters it stays 0 and
				// no division happens.
				int starAvg = 0;
				if (p.getStarTimes() > 0) {
					starAvg = p.getStarScore() / p.getStarTimes();
				}
				holder.productStarAvg.setRating(starAvg);
				holder.productStarTimes.setText(p.getStarTimes() + "人打分");

				holder.productIntro.setText(p.getIntro());

				holder.productStarOwnersCount.setText("已有" + p.getOwnersCount()
						+ "人拥有此项目的优惠券");
				// Falls back to a fixed word for none when the product has no usage rules.
				holder.productRules.setText(new StringBuilder("使用限制:")
				 .append(StringUtil.isNull(p.getRules()) ? "无" : p
				 .getRules()).toString());

				// company
				Company company = p.getCompany();

				holder.companyName.setText(company.getCompanyName());

				// A current member-card id of "0" hides the get-card link; any other id shows it
				// and passes that id to VipCardDetailsActivity under the key cardid.
				if (company.getCurrentMemberCardId().equals("0")) {
					holder.getMemberCard.setVisibility(View.GONE);
				} else {
					holder.getMemberCard.setVisibility(View.VISIBLE);
					final String memberCardId = company.getCurrentMemberCardId();
					holder.getMemberCard.setOnClickListener(new OnClickListener() {
						public void onClick(View v)
						{
							Bundle b = new Bundle();
							b.putString("cardid", memberCardId);
							b.putInt("index_jump", 1);
							b.putBoolean("isDestroy", false);
							ChangeViewUtil.change((Activity) context, VipCardDetailsActivity.class, b);
							
						}
						
					});
				}

				if (!StringUtil.isNull(company.getCompanyImageURL())) {
					imageDownloader = new ImageDownloader(context);
					imageDownloader.setThumbnail(160, 160);
					imageDownloader.download(company.getCompanyImageURL(),
							holder.companyImage);
				}
				holder.companyIntro.setText(company.getIntro());

				holder.companyTel.setText(company.getTel());

				// setFlags replaces every paint flag, so only underlining stays set.
				holder.companyTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.companyAddress.setText("联系地址:" + company.getAddress());
				holder.companyAddress.getPaint().setColor(Color.RED);
				holder.companyAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.companyRoute.setText("乘车路线:" + company.getRoute());
				holder.companyRoute.getPaint().setColor(Color.RED);
				holder.companyRoute.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				// The comment count chooses the summary text and whether the latest comments are
				// drawn below.
				boolean hasComments = p.getCommentsCount() > 0;

				holder.productCommentCounts.setText(hasComments ? "共有"
						+ p.getCommentsCount() + "条评论" : "暂时没有评论");
				if (hasComments) {
					holder.commentMoreOrPublish.setText("查看全部");

					// Only the latest comments carried by the product are drawn here; the full
					// list opens from the more control.
					List<Comment> comments = p.getLastest2Comments();

					for (int i = 0; i < comments.size(); i++) {
						// Each comment is preceded by a one-pixel, full-width divider, so two
						// comments add four children to commentsLayout.
						View line = new View(context);
						line.setBackgroundColor(context.getResources().getColor(R.color.line));
						line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
						holder.commentsLayout.addView(line);
						View commentView = LayoutInflater.from(context).inflate(
								R.layout.comment_item_layout, null);
						TextView commentAccountId = (TextView) commentView
								.findViewById(R.id.comment_accountId);
						TextView commentContent = (TextView) commentView
								.findViewById(R.id.comment_content);
						TextView commentPubTime = (TextView) commentView
								.findViewById(R.id.comment_pubTime);
						RatingBar commentStar = (RatingBar) commentView
								.findViewById(R.id.comment_star);
						String id = comments.get(i).getAccountId();
						// mask the middle digits of an 11-digit numeric account id
						if (id.length() == 11 && id.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$"))
							id = id.substring(0, 3) + "****" + id.substring(7, 11);
						// Result of the masking above, e.g. 12345678901 becomes 123****8901; ids
						// of any other length, or not accepted by the numeric pattern, appear
						// unchanged.
						commentAccountId.setText(id);
						commentContent.setText(comments.get(i).getContent());
						commentPubTime.setText(comments.get(i).getPubTime());
						commentStar.setRating(comments.get(i).getStar());
						commentView.setBackgroundResource(R.drawable.list_item_selector_no_corners);
						
						holder.commentsLayout.addView(commentView);
					}
				}

				// The same control opens the full comment list when comments exist and the
				// add-comment screen otherwise, passing the product id under the key id.
				holder.commentMore.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("id", p.getId());
						b.putBoolean("isDestroy", false);
						b.putInt("index_jump", 2);
						if (p.getCommentsCount() > 0) {
							ChangeViewUtil.change(
									(Activity) context,
									CommentsListActivity.class, b);
						} else {
							ChangeViewUtil.change(
									(Activity) context,
									AddCommentActivity.class, b);
						}
					}

				});

				holder.productShare.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The list dialog is shown on the parent of the hosting Activity, so
						// context has to be an Activity; the chosen index follows the array order:
						// 0 Sina Weibo, 1 Tencent Weibo, 2 Renren, 3 SMS.
						DialogUtil
								.listDialog(
										((Activity) context).getParent(),
										"分享到:",
										new String[] { "新浪微博", "腾讯微博", "人人网" , "短信"},
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Builds the share text from the string resource
												// with company name, product name and a fixed URL;
												// every branch sends this text.
												String msg = context.getString
														(R.string.SHARE_SMS,
														p.getCompany().getCompanyName(),
														p.getProductName(),
														"http://www.shop.example");

												// The title is used only by the Renren branch.
												String title = "亲，我在惠点优惠发现了"+p.getCompany().getCompanyName()+"提供的优惠券";
												
												if(which==3)
												{
													Message message = new Message();
													// SMS_TO_FRIENDS carries message text in obj, the same
													// code the term button sends. TO_TEL below carries a
													// telephone number.
													message.what = Globle.SMS_TO_FRIENDS;
													message.obj = msg;
													DesktopActivity.handler.sendMessage(message);
												}
												else if (which == 2) {// 分享到renren

													// With a valid Renren token the blog post goes out
													// at once; otherwise ast records RENREN as the
													// pending target and the Renren login screen opens.
													if(RenrenUtil.isTokenValid(context)){
														SendRenrenBlogTask renren=new SendRenrenBlogTask();
														renren.execute(title, msg, p.getId());
													}else{
														ast=AutoShareType.RENREN;
														Bundle b = new Bundle();
														b.putInt("index_jump", 1);
														b.putBoolean("isDestroy", false);
														ChangeViewUtil.change((Activity) context, RenrenLoginActivity.class, b);
													}

												} else if (which == 1) {// 分享到qq
													// Without QQ authorization the auth flow starts and
													// ast is set to QQ; the share itself is not sent on
													// this click.
													if(QQAuthUtil.isAuth(((Activity)context).getParent())){
														SendQQWeiboTask sendQQWeiboTask=new SendQQWeiboTask();
														sendQQWeiboTask.execute(msg, p.getId());
													}else{
														QQAuthUtil.auth(((Activity)context).getParent());	
														ast=AutoShareType.QQ;
													}

												} else if (which == 0) {// 分享到sina
													// Sina sharing is handed to ShareActivity with the
													// message and product id.
													Bundle b = new Bundle();
													b.putString("message", msg);
													b.putString("id",
															p.getId());
													ChangeViewUtil
															.change(
																	((Activity) context),
																	ShareActivity.class,
																	b);
												}
											}
										}).show();
					}

				});

				holder.productOrder.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Ordering needs the stored USER_TOKEN; with one, OrderTask sends token
						// and productId, otherwise the login screen opens with EXTRA_LOGIN_ISBACK
						// set.
						String token = ConfigUtils.getString(
								context.getApplicationContext(),
								"USER_TOKEN");
						if (!StringUtil.isNull(token)) {
							StringBuffer sb = new StringBuffer();
							sb.append("token=" + token);
							sb.append("&productId=" + p.getId());
							new OrderTask().execute(sb.toString());
						} else {
							Bundle b = new Bundle();
							b.putBoolean("EXTRA_LOGIN_ISBACK", true);
							b.putInt("index_jump", 1);
							b.putBoolean("isDestroy", false);
							ChangeViewUtil.change((Activity) context,
									LoginActivity.class, b);
						}
					}
				});

				holder.productTerm.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						try {
							// Builds an SMS text from product name, company address, company name
							// and phone and hands it to DesktopActivity.handler; any exception
							// while building or sending shows an unknown-error toast.
							Message message = new Message();
							message.what = Globle.SMS_TO_FRIENDS;
							message.obj = context
									.getString
									(R.string.TEAM_SMS,
											p.getProductName(),
											p.getCompany().getAddress(),
											p.getCompany().getCompanyName(),
											p.getCompany().getTel());
							DesktopActivity.handler.sendMessage(message);
						} catch (Exception e) {
							Toast.makeText(context, "未知错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				holder.companyAddress.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The address text and its icon both open the map screen with the
						// serialized Company.
						if (p != null && p.getCompany() != null) {
							Bundle b = new Bundle();
							b.putSerializable("company", p.getCompany());
							b.putBoolean("isDestroy", false);
							b.putInt("index_jump", 1);
							ChangeViewUtil.change((Activity) context,
									BusinessMapAddressActivity.class, b);
						}
					}
				});

				holder.companyAddressIco.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (p != null && p.getCompany() != null) {
							Bundle b = new Bundle();
							b.putSerializable("company", p.getCompany());
							b.putBoolean("isDestroy", false);
							b.putInt("index_jump", 1);
							ChangeViewUtil.change((Activity) context,
									BusinessMapAddressActivity.class, b);
						}
					}
				});

				holder.companyRoute.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						if (p != null && p.getCompany() != null) {
							MyApplication myApp = (MyApplication) context.getApplicationContext();
							// Stores two points in the application object, the device location
							// from MyApplication.loc and the company, each in microdegrees:
							// latitude 31.234567 becomes 31234567 after multiplying by 1E6 and
							// truncating to int.
							myApp.setGeoPoints(new GeoPoint[] {
									new GeoPoint((int) (MyApplication.loc.getLatitude() * 1E6), (int) (MyApplication.loc.getLongitude() * 1E6)),
									new GeoPoint ((int) (p.getCompany().getGpsLat() * 1E6), (int) (p.getCompany().getGpsLong() * 1E6))
							});
							// MainActivity receives the company name as the destination; the route
							// icon below does the same.
							Bundle b = new Bundle();
							b.putString("destination", p.getCompany()
									.getCompanyName());
							b.putBoolean("isDestroy", false);
							b.putInt("index_jump", 3);
							ChangeViewUtil.change((Activity) context,
									MainActivity.class, b);
						}
					}
				});

				holder.companyRouteIco.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						if (p != null && p.getCompany() != null) {
							MyApplication myApp = (MyApplication) context.getApplicationContext();
							myApp.setGeoPoints(new GeoPoint[] {

									new GeoPoint((int) (MyApplication.loc.getLatitude() * 1E6), (int) (MyApplication.loc.getLongitude() * 1E6)),
									new GeoPoint ((int) (p.getCompany().getGpsLat() * 1E6), (int) (p.getCompany().getGpsLong() * 1E6))
							});
							Bundle b = new Bundle();
							b.putString("destination", p.getCompany().getCompanyName());
							b.putBoolean("isDestroy", false);
							b.putInt("index_jump", 3);
							ChangeViewUtil.change((Activity) context,
									MainActivity.class, b);
						}
					}
				});

				holder.companyTel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Tapping the phone text or its icon posts a TO_TEL message carrying the
						// raw phone string to DesktopActivity.handler.
						if (p != null && p.getCompany() != null) {
							Message message = new Message();
							message.what = Globle.TO_TEL;
							message.obj = p.getCompany().getTel();
							DesktopActivity.handler.sendMessage(message);
						}
					}
				});

				holder.companyTelIco.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (p != null && p.getCompany() != null) {
							Message message = new Message();
							message.what = Globle.TO_TEL;
							message.obj = p.getCompany().getTel();
							DesktopActivity.handler.sendMessage(message);
						}
					}
				});

			}
			super.onPostExecute(p);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Widget references for one page, filled by initView and read only during a single
	 * onPostExecute.
	 */
	class ViewPagerHolder {
		TextView productEndTime;
		ImageView productImage;
		TextView productName;
		TextView productIntro;
		TextView productCommentCounts;
		TextView discount;
		TextView count;
		ImageView productOrder;
		ImageView productShare;
		ImageView productTerm;
		TextView productRules;
		RatingBar productStarAvg;
		TextView productStarOwnersCount;
		TextView productStarTimes;
		RelativeLayout commentMore;
		TextView commentMoreOrPublish;
		LinearLayout commentsLayout;
		TextView companyName;
		ImageView companyImage;
		TextView companyIntro;
		TextView companyTel;
		TextView companyAddress;
		TextView companyRoute;
		ImageView companyTelIco;
		ImageView companyAddressIco;
		ImageView companyRouteIco;
		TextView getMemberCard;

	}

	/**
	 * Submits an order in the background behind a cancelable progress dialog, then shows the
	 * server's reply text on the parent Activity.
	 */
	class OrderTask extends AsyncTask<String, String, String> {
		private String pMsg = "订购中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {

			// mpDialog belongs to this task instance, so each OrderTask builds its own dialog.
			if (mpDialog == null) {
				mpDialog = new CustomProgressDialog((Activity)context);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);

			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String param = params[0];
			return NetworkUtil.get("jsonProduct!tryOrder.action", param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				// A reply with __ok shows that text and sets the favorites screen's AUTO_LOAD_DATA
				// flag; otherwise __error is shown, and a missing key or unparseable reply falls
				// to the catch, which shows a failure message with the exception text.
				JSONObject obj = new JSONObject(result);
				if (obj.has("__ok")) {
					DialogUtil.showMsg(((Activity) context).getParent(), obj.getString("__ok"));
					dordevia.huidian.activitys.favorite.MainActivity.AUTO_LOAD_DATA = true;
				} else {
					String error = obj.getString("__error");
					Log.e("Order", error);
					DialogUtil.showMsg(((Activity) context).getParent(), error);
				}
			} catch (Exception e) {
				String error = e.getMessage();
				DialogUtil.showMsg(((Activity) context).getParent(),
						"对不起,未能成功订购优惠\n:" + error);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Posts the share text to Tencent Weibo with the access token and secret stored in config,
	 * then reports the result and records the share.
	 */
	class SendQQWeiboTask extends AsyncTask<String, String, Boolean> {
		String id;
		@Override
		protected Boolean doInBackground(String... params) {
			String msg=params[0];
			id=params[1];
			// All spaces are removed from the message before posting.
			msg=msg.replace(" ", "");

			QqTSdkService qqTSdkService =QQAuthConstant.getInstance().getQqTSdkService();
			QqTAppAndToken qqTAppAndToken =qqTSdkService.getQqTAppAndToken();


			String token=ConfigUtils.getString(context, "CONFIG_QQ_WEIBO_ACCESS_TOKEN");
			String token_secret=ConfigUtils.getString(context, "CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET");
			qqTAppAndToken.setAccessToken(token);
			qqTAppAndToken.setTokenSecret(token_secret);

			qqTSdkService.setQqTAppAndToken(qqTAppAndToken);

			return qqTSdkService.addStatus(msg, null);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(((Activity)context).getParent(), result?"分享成功!":"分享失败!");
			// The share count is recorded for this product whether the post succeeded or not.
			new ShareCountTask(context).execute("productId="+id);
			super.onPostExecute(result);
		}

	}


	/**
	 * Params are title, text and product id in that order; the id is kept for the share count
	 * after posting.
	 */
	class SendRenrenBlogTask extends AsyncTask<String, String, Boolean>{
		String id;
		@Override
		protected Boolean doInBackground(String... params) {
			id=params[2];
			RenrenUtil renren=new RenrenUtil(context);
			return renren.publishBlog(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(((Activity)context).getParent(), result?"分享成功!":"分享失败!");
			new ShareCountTask(context).execute("productId="+id);
			super.onPostExecute(result);
		}

	}
	/**
	 * Posts params[0] as a Sina Weibo status with the token held by OAuthConstant; a
	 * WeiboException becomes false.
	 */
	class SendSinaWeiboTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant
					.getInstance().getTokenSecret());
			try {
				weibo.updateStatus(params[0]);
			} catch (WeiboException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(((Activity)context).getParent(), result?"分享成功!":"分享失败!");
			// Reads the adapter-wide product field rather than an id passed in, so the id counted
			// is that of the product most recently loaded by an InitDataTask.
			new ShareCountTask(context).execute("productId="+product.getId());
			super.onPostExecute(result);
		}

	}
	public String getCurId() {
		return curId;
	}

	/**
	 * Writes the static field, so the value reaches every adapter instance and has to be set
	 * before processJson to choose the start page.
	 */
	public void setCurId(String curId) {
		ProductDetailPagerViewAdapter.curId = curId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * Share target awaiting authorization; NONE until a Renren or QQ share needs login first.
	 */
	enum AutoShareType{
		NONE,SINA,RENREN,QQ;
	}
	/**
	 * Set by the share dialog when authorization is missing; no code in this adapter resets it.
	 */
	AutoShareType ast=AutoShareType.NONE;
}

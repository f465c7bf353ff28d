/*
 * Builds list rows for companies offering discounts. processJson turns a JSON array of companies
 * into LastDiscount entries. For several products it counts card and coupon products; for a single
 * product it records its name, id and type code. It also keeps the area name of the branch nearest
 * the current location. When bool is false it may first replace the list with one read from a
 * serialized file, chosen by ShangXunActivity1.type and its first-load flags, and after appending
 * it writes the list back for types 7, 1 and 2. getView reuses rows through a ViewHolder kept as
 * the view tag.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.common.AsyncImageTask;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.SerizlizationUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.LastDiscount;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeAdapter extends BaseAdapter {

	/**
	 * Starts empty. processJson may replace it wholesale with a deserialized list before
	 * appending.
	 */
	private List<LastDiscount> list = new ArrayList<LastDiscount>();
	private Context context;
	private ImageDownloader imageDownloader;
	private boolean showImg = true; // 是否显示图片
	/**
	 * Created once from the constructor context and used to inflate every new row.
	 */
	private LayoutInflater inflater;
	private ListView listview;

	private AsyncImageTask imageTask;

	public boolean isShowImg() {
		return showImg;
	}

	public void setShowImg(boolean showImg) {
		this.showImg = showImg;
	}

	Map<String, SoftReference<Bitmap>> photoMaps = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * listview is only stored. The inflater and imageTask are made here once for the adapter's
	 * whole life.
	 */
	public PrivilegeAdapter(Context context, ListView listview) {
		this.context = context;
		this.listview = listview;
		inflater = LayoutInflater.from(context);
		imageTask = new AsyncImageTask();
	}

	public List<LastDiscount> getList() {
		return list;
	}

	public void setList(List<LastDiscount> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LastDiscount getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on each call, but on a recycled row it is replaced by the one
		// stored in the tag.
		ViewHolder holder = new ViewHolder();
		imageDownloader = new ImageDownloader(context);
		// Only a null convertView is inflated and has its views looked up; a recycled row reuses
		// the earlier lookups from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.privilege_list_item, null);
			holder.productName = (TextView) convertView.findViewById(R.id.list_item_productName);
			holder.photo = (ImageView) convertView.findViewById(R.id.list_item_photo);

			holder.productcount = (TextView) convertView.findViewById(R.id.list_good_item_count);
			holder.cardcount = (TextView) convertView.findViewById(R.id.list_card_item_count);

			holder.discount = (TextView) convertView.findViewById(R.id.list_item_discount);

			holder.countDownTimeString = (TextView) convertView.findViewById(R.id.list_item_countDownTimeString);
			holder.click = (TextView) convertView.findViewById(R.id.click);

			holder.list_good_item_icon = (ImageView) convertView.findViewById(R.id.list_good_item_icon);
			holder.list_card_item_icon = (ImageView) convertView.findViewById(R.id.list_card_item_icon);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LastDiscount data = getItem(position);
	
		StringBuffer prefix = new StringBuffer();
		// processJson sets these counts to 2 when a product is group-buy or special. Group-buy
		// wins when both hold, e.g. "[团购]" followed by the company name.
		if (data.getGroupCount() == 2) {
			prefix.append("[团购]");
		} else if (data.getSpecialCount() == 2) {
			prefix.append("[特色]");
		}
		holder.productName.setText(prefix +data.getCompanyName());
		// Shows the branch count and the nearest branch's area, e.g. three branches with nearest
		// area X give "门店3家(X)".
		holder.discount.setText("门店" + data.getBranches() + "家(" + data.getNear() + ")");
		// Rows are recycled, so visibility and the drawable are set on every path. Clearing the
		// drawable when there is no URL keeps an earlier row's picture from showing.
		if (showImg) {
			holder.photo.setVisibility(View.VISIBLE);
			if (!StringUtil.isNull(data.getImageURL())) {
				imageDownloader = new ImageDownloader(context);
				imageDownloader.setThumbnail(160, 160);
				imageDownloader.setPixels(10);
				imageDownloader.download(data.getImageURL(), holder.photo);
			} else {
				holder.photo.setImageDrawable(null);
			}
		} else {
			holder.photo.setVisibility(View.GONE);
		}
		// An average of "-1" means there is no value and shows "人均/暂无". Otherwise "50", for
		// example, shows "人均/50元". getAvg must not return null here.
		if (data.getAvg().equals("-1")) {
			holder.countDownTimeString.setText(new StringBuilder("人均/" + "暂无"));
		} else {
			holder.countDownTimeString.setText(new StringBuilder("人均/" + data.getAvg() + "元"));
		}
		holder.click.setText(data.getClickCount() + "人浏览");

		// With more than one product, the good and card counts are shown once either is counted.
		// Otherwise the single product name goes in the good slot for type "0" and in the card slot
		// for any other non-empty type. With no type, both slots are hidden; this also happens when
		// every product was group-buy or special.
		if (data.getGoodCount() + data.getCardCount() > 0) {
			// 验证优惠券信息
			
			if (data.getGoodCount() > 0) {
				holder.productcount.setVisibility(View.VISIBLE);
				holder.list_good_item_icon.setVisibility(View.VISIBLE);
				holder.productcount.setText(data.getGoodCount() + "优惠券");
			} else {
				holder.productcount.setVisibility(View.GONE);
				holder.list_good_item_icon.setVisibility(View.GONE);
			}
			
			// 验证信用卡信息
			if (data.getCardCount() > 0) {
				holder.cardcount.setVisibility(View.VISIBLE);
				holder.list_card_item_icon.setVisibility(View.VISIBLE);
				holder.cardcount.setText(data.getCardCount() + "信用卡折扣");
			} else {
				holder.cardcount.setVisibility(View.GONE);
				holder.list_card_item_icon.setVisibility(View.GONE);
			}
		} else {
			
			// isNull is checked first so a null type never reaches equals.
			if (!StringUtil.isNull(data.getType()) && data.getType().equals("0")) {
				holder.productcount.setText(data.getProductName());
				holder.cardcount.setVisibility(View.GONE);
				holder.list_card_item_icon.setVisibility(View.GONE);
				holder.productcount.setVisibility(View.VISIBLE);
				holder.list_good_item_icon.setVisibility(View.VISIBLE);
			} else if (!StringUtil.isNull(data.getType())) {
				holder.cardcount.setVisibility(View.VISIBLE);
				holder.list_card_item_icon.setVisibility(View.VISIBLE);
				holder.productcount.setVisibility(View.GONE);
				holder.list_good_item_icon.setVisibility(View.GONE);
				holder.cardcount.setText(data.getProductName());
			} else {
				holder.cardcount.setVisibility(View.GONE);
				holder.list_card_item_icon.setVisibility(View.GONE);
				holder.productcount.setVisibility(View.GONE);
				holder.list_good_item_icon.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Appends the companies in json to the list and returns the array length, or 10 when the array
	 * is empty. Each company needs companyName, branchs, id, count_click, count_avgMoney,
	 * productsAvail and companyImageURL. A missing key throws JSONException and ends the call,
	 * leaving earlier entries already added and no notify.
	 */
	public int processJson(String json, Boolean bool) throws JSONException {
		
		// Cache restore runs only when bool is false. Type 7 reads the all-file, 2 the card-file,
		// 1 the good-file, 16 the special-file and 8 the group-file, each only when its first-load
		// flag is false. Types 1 and 2 both test IsFirst_Good. A failed read is printed and the
		// current list is kept.
		if(!bool){
			if(ShangXunActivity1.type==7 && !ShangXunActivity1.IsFirst_All){
				try {
					// The deserialized object replaces the list outright, so any entries held
					// before are dropped.
					list=(List<LastDiscount>)SerizlizationUtil.unSerializable(Constant.ALL_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else if(ShangXunActivity1.type==2 && !ShangXunActivity1.IsFirst_Good){
				try {
					list=(List<LastDiscount>)SerizlizationUtil.unSerializable(Constant.CARD_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else if(ShangXunActivity1.type==1 && !ShangXunActivity1.IsFirst_Good){
				try {
					list=(List<LastDiscount>)SerizlizationUtil.unSerializable(Constant.GOOD_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else if(ShangXunActivity1.type==16 && !ShangXunActivity1.IsFirst_SPECIAL){
				try {
					list=(List<LastDiscount>)SerizlizationUtil.unSerializable(Constant.SPECIAL_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else if(ShangXunActivity1.type==8 && !ShangXunActivity1.IsFirst_Group){
				try {
					list=(List<LastDiscount>)SerizlizationUtil.unSerializable(Constant.GROUP_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		
		System.out.println("304");
		JSONArray jsonArray = new JSONArray(json);
		System.out.println("306");
		// An empty array adds nothing but still falls through to the save and notify steps.
		if (jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				System.out.println("310");
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				LastDiscount ld = new LastDiscount();
				ld.setCompanyName(jsonObj.getString("companyName"));
				// The branch count is the length of the branchs array, stored as text.
				ld.setBranches(String.valueOf(jsonObj.getJSONArray("branchs").length()));
				ld.setCompanyId(jsonObj.getString("id"));
				ld.setClickCount(jsonObj.getString("count_click"));
				ld.setAvg(jsonObj.getString("count_avgMoney"));
				int good_count = 0, card_count = 0;
				JSONArray products = jsonObj.getJSONArray("productsAvail");
				// With two or more products, each product counts toward at most one kind, tested
				// in the order card, coupon, group-buy, special. Group-buy and special only set
				// their flag to 2. For example, products [card, card, coupon] give cardCount 2 and
				// goodCount 1. typeCard and typeGood must exist on every product, or getBoolean
				// throws.
				if (products.length() > 1) {
					for (int j = 0; j < products.length(); j++) {
						JSONObject obj = products.getJSONObject(j);
						if (obj.getBoolean("typeCard")) {
							System.out.println(jsonObj.getString("companyName") + "-->typeCard");
							card_count++;
						} else if (obj.getBoolean("typeGood")) {
							System.out.println(jsonObj.getString("companyName") + "-->typeGood");
							good_count++;
						}else if(obj.getBoolean("typeTuangou")){
							ld.setGroupCount(2);
						}else if(obj.getBoolean("typeTese")){
							ld.setSpecialCount(2);
						} else {
							System.out.println(jsonObj.getString("companyName") + "既不是信用卡，又不是优惠");
						}

					}
					ld.setGoodCount(good_count);
					ld.setCardCount(card_count);
				} else if (products.length() == 1) {
					JSONObject obj = products.getJSONObject(0);
					ld.setProductName(obj.getString("productName"));
					ld.setProductId(String.valueOf(obj.getInt("id")));
					System.out.println("ProductId:" + obj.getString("id") + "good_count:" + ld.getGoodCount()
							+ "card_count:" + ld.getCardCount());
					System.out.println("ld.ProductId:" + ld.getProductId());
					if (obj.getBoolean("typeCard")) {
						ld.setType("1");
					} else if (obj.getBoolean("typeGood")) {
						ld.setType("0");
					}else if(obj.getBoolean("typeTese")){
						ld.setType("3");
					}else if(obj.getBoolean("typeTuangou")){
						ld.setType("2");
					}
				}
				ld.setImageURL(jsonObj.getString("companyImageURL"));
				JSONArray branches = jsonObj.getJSONArray("branchs");
				// Tracks the smallest distance seen. The first branch seeds it, and a later branch
				// replaces it only when strictly closer, so ties keep the earlier branch. The
				// chosen branch must have cbdBig.name.
				double distance = 0;
				for (int j = 0; j < branches.length(); j++) {
					JSONObject branch = branches.getJSONObject(j);
					// MyApplication.y is passed as latitude and x as longitude. Each branch's gpsLat
					// and gpsLong must parse as doubles. Before the first location fix every branch
					// counts as 0 m away, so the first branch is kept.
					double branchDistance = MyApplication.y == null ? 0 : getDistance(Double.parseDouble(MyApplication.y),
							Double.parseDouble(MyApplication.x), Double.parseDouble(branch.getString("gpsLat")),
							Double.parseDouble(branch.getString("gpsLong")));
					if (j == 0) {
						distance = branchDistance;
						ld.setNear(branch.getJSONObject("cbdBig").getString("name"));
					} else {
						if (distance > branchDistance) {
							distance = branchDistance;
							ld.setNear(branch.getJSONObject("cbdBig").getString("name"));
						}
					}
				}
				list.add(ld);
			}

		}
		
		// Prints every entry, restored and new, to standard output.
		for(int i=0;i<list.size();i++){
			System.out.println("list:CompanyName:"+list.get(i).getCompanyName()+
			"CompanyId:"+list.get(i).getCompanyId()+"ProductName:"+list.get(i).getProductName()+"ProductId:"+
			list.get(i).getProductId()+"good_count:"+list.get(i).getGoodCount()+
			"card_count:"+list.get(i).getCardCount());
		}
		
		// Writes back the whole list, restored entries plus new ones, only for types 7, 1 and 2.
		// The cast throws ClassCastException if the list is not an ArrayList.
		if(!bool){
			if(ShangXunActivity1.type==7){
				try {
					SerizlizationUtil.serializable((ArrayList<LastDiscount>)list,
							Constant.ALL_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(ShangXunActivity1.type==1){
				try {
					SerizlizationUtil.serializable((ArrayList<LastDiscount>)list, 
							Constant.GOOD_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(ShangXunActivity1.type==2){
				try {
					SerizlizationUtil.serializable((ArrayList<LastDiscount>)list, 
							Constant.CARD_SERIALIZATION_FILE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		System.out.println("447");
		notifyDataSetChanged();
		System.out.println("449");
		// An empty array reports 10 rather than 0. For example, [] gives 10 and a five-company
		// array gives 5.
		return (jsonArray.length() == 0) ? 10 : jsonArray.length();
	}

	/**
	 * Takes start latitude and longitude in lat1 and lon1, and end latitude and longitude in lat2
	 * and lon2. Returns the distance in metres.
	 */
	public double getDistance(double lat1, double lon1, double lat2, double lon2) {
		// Location.distanceBetween puts the distance in results[0]. A one-slot array is enough
		// when only the distance is wanted.
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}

	/**
	 * Holds one row's view lookups. It is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView productName;
		ImageView photo;

		TextView productcount;
		TextView cardcount;

		TextView discount;
		TextView countDownTimeString;
		TextView click;

		ImageView list_good_item_icon;
		ImageView list_card_item_icon;
	}
}

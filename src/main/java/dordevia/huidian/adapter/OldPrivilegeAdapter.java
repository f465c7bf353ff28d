/*
 * Feeds a list view with discount entries parsed from a JSON array. processJson appends one
 * OldLastDiscount per array element to the backing list and notifies the view. getView then builds
 * a fresh row for each position from that list. The showImg flag is read on every getView call and
 * decides whether the row image is loaded, from a URL first and otherwise from base64 text, or
 * hidden. A list passed to setList replaces the backing list, and later processJson calls append
 * to that same list.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.OldLastDiscount;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldPrivilegeAdapter extends BaseAdapter{
	
	/**
	 * Starts empty, so getCount is 0 until processJson or setList supplies entries.
	 */
	private List<OldLastDiscount> list = new ArrayList<OldLastDiscount>();
	private Context context;
	private ImageDownloader imageDownloader;
	private boolean showImg=true;							//是否显示图片
	
	public boolean isShowImg() {
		return showImg;
	}

	/**
	 * Only rows built by later getView calls see the new value.
	 */
	public void setShowImg(boolean showImg) {
		this.showImg = showImg;
	}

	Map<String, SoftReference<Bitmap>> photoMaps = new HashMap<String, SoftReference<Bitmap>>();
	
	
	/**
	 * Only keeps the context, which is later handed to each ImageDownloader created in getView.
	 */
	public OldPrivilegeAdapter(Context context) {
		this.context = context;
	}
	
	
	public List<OldLastDiscount> getList() {
		return list;
	}


	public void setList(List<OldLastDiscount> list) {
		this.list = list;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OldLastDiscount getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so nothing carries over
		// from a recycled row.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_privilege_list_item, null);
		
		OldLastDiscount data = getItem(position);
		
		TextView productName = (TextView) v.findViewById(R.id.list_item_productName);
		ImageView photo = (ImageView) v.findViewById(R.id.list_item_photo);
		TextView count = (TextView) v.findViewById(R.id.list_item_count);
		TextView discount = (TextView) v.findViewById(R.id.list_item_discount);
		TextView countDownTimeString = (TextView) v.findViewById(R.id.list_item_countDownTimeString);
		
		ImageView iconCard =(ImageView) v.findViewById(R.id.iconCard);
		ImageView iconGood =(ImageView) v.findViewById(R.id.iconGood);
		
		// The URL wins over the base64 text when both are set. With neither, the image view keeps
		// whatever the layout gives it.
		if (showImg) {
			if (!StringUtil.isNull(data.getImageURL())) {
				// Each row gets its own downloader, set to a 160 by 160 thumbnail and a pixel
				// setting of 10 before the download starts.
				imageDownloader = new ImageDownloader(context);
				imageDownloader.setThumbnail(160, 160);
				imageDownloader.setPixels(10);
				imageDownloader.download(data.getImageURL(), photo);
			}else if (!StringUtil.isNull(data.getImageBASE64())) {
				// The string's bytes are handed as they are to ImageUtils.getBitmap, which does
				// the conversion.
				photo.setImageBitmap(ImageUtils.getBitmap(data.getImageBASE64().getBytes()));
			}
		}else{
			photo.setVisibility(View.GONE);
		}
		
		productName.setText(data.getProductName());
		discount.setText(data.getDiscount());
		
		// The count view is hidden on every row, whatever the entry holds.
		count.setVisibility(View.GONE);
		
		countDownTimeString.setText(data.getCountDownTimeString());
		
		// The flags are Boolean objects, so null (key absent from the JSON) leaves the icon as the
		// layout defines it. True shows the icon and false hides it.
		if (data.getTypeCard() != null) {
			iconCard.setVisibility(data.getTypeCard() ? View.VISIBLE: View.GONE);  
		}
		if (data.getTypeGood() != null) {
			iconGood.setVisibility(data.getTypeGood() ? View.VISIBLE: View.GONE);
		}
		
		return v;
	}
	

	/**
	 * Parses json as an array and appends each object to the list rather than replacing it. "id"
	 * and "productName" are required: a missing one throws JSONException, and entries parsed
	 * before it stay in the list with no notify. The other keys are copied only when present.
	 * Returns the number of array elements, e.g. 3 for a three-object array.
	 */
	public int processJson(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			OldLastDiscount ld = new OldLastDiscount();
			ld.setId(jsonObj.getString("id"));
			ld.setProductName(jsonObj.getString("productName"));
			if (jsonObj.has("countDownTimeString")) {
				ld.setCountDownTimeString(jsonObj.getString("countDownTimeString"));
			}
			if (jsonObj.has("discount")) {
				ld.setDiscount(jsonObj.getString("discount"));
			}
			if (jsonObj.has("imageBASE64")) {
				ld.setImageBASE64(jsonObj.getString("imageBASE64"));
			}
			if (jsonObj.has("rules")) {
				ld.setProductRules(jsonObj.getString("rules"));
			}
			if (jsonObj.has("typeGood")) {
				ld.setTypeGood(jsonObj.getBoolean("typeGood"));
			}
			if (jsonObj.has("typeCard")) {
				ld.setTypeCard(jsonObj.getBoolean("typeCard"));
			}
			if (jsonObj.has("typeStore")) {
				ld.setTypeStore(jsonObj.getBoolean("typeStore"));
			}
			if (jsonObj.has("maxCount")) {
				ld.setMaxCount(jsonObj.getInt("maxCount"));
			}
			if (jsonObj.has("ownersCount")) {
				ld.setOwnersCount(jsonObj.getInt("ownersCount"));
			}
			if (jsonObj.has("imageURL")) {
				ld.setImageURL(jsonObj.getString("imageURL"));
			}
			list.add(ld);
		}

		// Makes the attached view redraw from the grown list.
		notifyDataSetChanged();
		return jsonArray.length();

	}

}

/*
 * Flattens companies and their products into one list for a grouped view, with each company from
 * the JSON array followed directly by its products. Company entries become non-clickable header
 * rows. Product entries become clickable rows with name, discount, prices and countdown text. When
 * showImg is true, product rows also get a photo decoded from the product's Base64 image and
 * cached in soft references by product id. processJson replaces the list contents and notifies the
 * view.
 */
package dordevia.huidian.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.Product;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductAdapter extends BaseAdapter {

	/**
	 * Holds both Company and Product objects; getView and isEnabled tell them apart with
	 * instanceof, and anything that is not a Company is cast to Product.
	 */
	private List list = new ArrayList();
	private boolean showImg = true;
	/**
	 * Soft references let decoded bitmaps be dropped under memory pressure; a cleared entry is
	 * decoded again from the Base64 text on the next draw.
	 */
	Map<String, SoftReference<Bitmap>> photoMaps = new HashMap<String, SoftReference<Bitmap>>();

	public boolean isShowImg() {
		return showImg;
	}

	public void setShowImg(boolean showImg) {
		this.showImg = showImg;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// company rows are group headers and cannot be clicked
	@Override
	public boolean isEnabled(int position) {
		Object obj = getItem(position);
		if (obj instanceof Product)
			return true;
		else
			return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Object obj = getItem(position);
		if (obj instanceof Company) {
			Company data = (Company) obj;
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.privilege_list_item_group, null);
			TextView tv = (TextView) v.findViewById(R.id.list_item_group);
			tv.setText(data.getCompanyName());
		} else {
			Product data = (Product) obj;

			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.product_list_item, null);
			TextView productName = (TextView) v
					.findViewById(R.id.list_item_productName);
			TextView discount = (TextView) v
					.findViewById(R.id.list_item_discount);
			ImageView photo = (ImageView) v.findViewById(R.id.list_item_photo);
			TextView price = (TextView) v.findViewById(R.id.list_item_price);
			TextView priceOrigin = (TextView) v
					.findViewById(R.id.list_item_priceOrigin);
			TextView countDownTimeString = (TextView) v
					.findViewById(R.id.list_item_countDownTimeString);
			// When showImg is false the photo is set to GONE, so it takes no space in the row.
			if (showImg) {
				photo.setVisibility(View.VISIBLE);
				SoftReference<Bitmap> reference = photoMaps.get(data.getId());
				Bitmap bitmap = null;
				// A cache hit needs both a stored reference and a live bitmap inside it; otherwise
				// the Base64 string's bytes are decoded and cached, and a product with no Base64
				// text gets no photo.
				if (reference != null && reference.get() != null) {
					bitmap = reference.get();
				} else if (data.getImageBASE64() != null) {
					bitmap = ImageUtils.getBitmap(data.getImageBASE64()
							.getBytes());
					photoMaps.put(data.getId(), new SoftReference<Bitmap>(
							bitmap));
				}
				if (bitmap != null) {
					photo.setImageBitmap(bitmap);
				}
			} else {
				photo.setVisibility(View.GONE);
			}
			productName.setText(data.getProductName());
			discount.setText(data.getDiscount());
			price.setText(StringUtil.toRMB(data.getPrice()));
			priceOrigin.setText(StringUtil.toRMB(data.getPriceOrigin()));
			countDownTimeString.setText(data.getCountDownTimeString());
		}

		return v;
	}

	/**
	 * Clears the list first, so each call replaces rather than appends. For two companies with 3
	 * and 2 products, the list becomes C1,p,p,p,C2,p,p, 7 entries, while the return value is 2,
	 * the company count. A JSONException midway leaves only the companies parsed so far, without
	 * notifying the view.
	 */
	public int processJson(JSONArray companies) throws JSONException {
		list.clear();
		Company comp;
		JSONObject obj;
		List<Product> products;
		for (int i = 0; i < companies.length(); i++) {
			obj = companies.getJSONObject(i);		
			comp = new Company(obj);
			list.add(comp);
			products = comp.getProducts();
			list.addAll(products);

		}
		notifyDataSetChanged();
		return companies.length();
	}
}

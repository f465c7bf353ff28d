/*
 * Feeds a list view with products parsed from a JSON array, one row per product. Each row shows a
 * downloaded thumbnail, the product name and a time line whose wording depends on the company type
 * given at construction. processJson appends parsed products to the backing list and notifies the
 * view. getView then builds or reuses each row through a ViewHolder. setImg hands the row's image
 * to an ImageDownloader set up for 160 by 160 thumbnails.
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
import dordevia.huidian.domain.Product;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandProductAdapter extends BaseAdapter {

	/**
	 * Backing rows: processJson appends to whichever list is current, and setList swaps in
	 * another, so getCount and getItem read the list last set.
	 */
	private List<Product> list = new ArrayList<Product>();
	private LayoutInflater mInflater = null;
	/**
	 * getView compares this against 1 and 2; for any other value it sets no time text.
	 */
	private Long companyType;
	private ImageDownloader imageDownloader;
	private Context context;
	Map<String, SoftReference<Bitmap>> photoMaps = new HashMap<String, SoftReference<Bitmap>>();

	public BrandProductAdapter(Context context,long companyType) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.companyType = companyType;
	}

	public List<Product> getList() {
		return list;
	}

	public void setList(List<Product> list) {
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Product data = (Product) getItem(position);

		// A row is inflated only when no recycled view is offered; the holder stored as its tag
		// spares later findViewById lookups for reused rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_brand_product,
					null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.list_item_photo);
			holder.productName = (TextView) convertView
					.findViewById(R.id.list_item_productName);
			holder.lastTime = (TextView) convertView
					.findViewById(R.id.list_item_countDownTimeString);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setImg(data, holder.img);
		holder.productName.setText(data.getProductName());
		// type 1 shows an expiry date, type 2 an event period
		if (companyType == 1) {
			holder.lastTime.setText("有效期至："+data.getEndTimeFormat());
		} else if (companyType == 2) {
			holder.lastTime.setText("活动时间："+data.getStartTimeFormat() + " 至 "
					+ data.getEndTimeFormat());
		}
		return convertView;
	}

	/**
	 * Parses the string as a JSON array, wraps each element in a Product and appends it. Returns
	 * the count parsed in this call only: a three-element array returns 3 even if the list already
	 * held ten. If an element fails to parse, the elements before it are already in the list when
	 * the exception leaves.
	 */
	public int processJson(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);
		Product product;
		JSONObject jsonObj;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObj = jsonArray.getJSONObject(i);
			product = new Product(jsonObj);
			list.add(product);
		}
		notifyDataSetChanged();
		return jsonArray.length();
	}

	public void setImg(Product product, ImageView img) {

        // A new downloader is built on every call and stored in the field, replacing the previous
        // one; pixels and thumbnail size are set before the download starts.
        imageDownloader = new ImageDownloader(context);
		imageDownloader.setPixels(10);
		imageDownloader.setThumbnail(160, 160);
		imageDownloader.download(product.getImageUrl(), img);

	}

	static class ViewHolder {
		public ImageView img;
		public TextView productName, lastTime;
	}

}

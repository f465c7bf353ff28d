/*
 * Shows nearby discounts one per row with product name, catalog name, company name and the
 * company's distance from the user, read from the list set through setList. Each call inflates a
 * new row, so convertView is never reused.
 */
package dordevia.huidian.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.NearbyDiscount;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyListAdapter extends BaseAdapter {

	private List<NearbyDiscount> list = new ArrayList<NearbyDiscount>();
	Map<String, SoftReference<Bitmap>> photoMaps = new HashMap<String, SoftReference<Bitmap>>();

	public List<NearbyDiscount> getList() {
		return list;
	}

	/**
	 * Replaces the backing list; the adapter calls no notify method here, so refreshing the view
	 * is left to the caller.
	 */
	public void setList(List<NearbyDiscount> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NearbyDiscount getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.nearby_list_item, null);
		TextView productName = (TextView) v.findViewById(R.id.productName);
		TextView companyName = (TextView) v.findViewById(R.id.companyName);
		TextView catalogName = (TextView) v.findViewById(R.id.catalogName);
		TextView distanceFromUser = (TextView) v.findViewById(R.id.distanceFromUser);

		// Product and catalog come from the discount itself, while company name and distance come
		// from its company object, which must be present for every row.
		NearbyDiscount discount = getItem(position);		
		
		productName.setText(discount.getProductName());
		catalogName.setText(discount.getCatalogName());
		companyName.setText(discount.getCompany().getCompanyName());
		distanceFromUser.setText(discount.getCompany().getDistanceFromUser());
		

		return v;
	}

}

/*
 * Turns a list of Store objects into rows from stores_list_item, filling in the name, address,
 * phone, distance in kilometres, and labelled address and route lines. Each row's details section
 * starts hidden. Every getView call inflates a new row and ignores convertView.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商家查询适配器
 * 
 */
public class StoresAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so an adapter from the no-argument constructor reports zero rows.
	 */
	private List<Store> list = new ArrayList<Store>();

	public StoresAdapter() {
	}

	public StoresAdapter(List<Store> list) {
		// Keeps the caller's list reference rather than a copy, so later changes by the caller
		// show up once the list view is refreshed.
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.stores_list_item, null);
		LinearLayout details = (LinearLayout) v.findViewById(R.id.details);
		// The details block is collapsed for every new row, whatever the layout declares.
		details.setVisibility(View.GONE);
		TextView name = (TextView) v.findViewById(R.id.store_name);
		TextView store_address = (TextView) v.findViewById(R.id.store_add);
		TextView tels = (TextView) v.findViewById(R.id.company_tel);
		TextView distance = (TextView) v.findViewById(R.id.store_disitance);
		TextView company_address = (TextView) v
				.findViewById(R.id.company_address);
		TextView company_route = (TextView) v.findViewById(R.id.company_route);
		ImageView view = (ImageView) v.findViewById(R.id.store_distance);
		name.setText(list.get(position).getName());
		store_address.setText(list.get(position).getAddress());
		tels.setText(list.get(position).getTels());
		// The distance value is printed as-is with a kilometre suffix and is never converted to
		// metres.
		distance.setText(list.get(position).getDistance() + "公里");
		company_address.setText("商家地址：" + list.get(position).getAddress());
		company_route.setText("乘车路线：" + list.get(position).getRoute());

		return v;
	}
}

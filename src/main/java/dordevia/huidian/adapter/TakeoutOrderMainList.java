/*
 * Shows an order's dishes followed by its phone numbers in one list, using one row layout for
 * dishes and another for phones. list_sum holds each dish's count as a string, list_bundle holds
 * the matching dish, and list_tels holds the phone numbers. Each row is inflated fresh on every
 * call.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.DishEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖订单确认界面中订单肴点的ListView适配器
 * 
 * 
 */
public class TakeoutOrderMainList extends BaseAdapter {

	List<String> list_sum = new ArrayList<String>();
	List<DishEntity> list_bundle = new ArrayList<DishEntity>();
	
	List<String> list_tels = new ArrayList<String>();
	
	/**
	 * All three lists are kept by reference. list_sum and list_bundle must line up index by index.
	 */
	public TakeoutOrderMainList(List<String> list_sum,List<DishEntity> list_bundle,List<String> list_tels) {
		
		this.list_sum = list_sum;
		this.list_bundle = list_bundle;
		this.list_tels = list_tels;
	}

	@Override
	public int getCount() {
		// Dish rows come first, then phone rows. With 3 dishes and 2 phones there are 5 rows, and
		// position 4 maps to list_tels index 1.
		return list_sum.size() + list_tels.size();
	}

	@Override
	public Object getItem(int position) {
		// Uses the same split as getView: a dish row yields its count string and any later row
		// yields a phone string.
		return position < list_sum.size() ? list_sum.get(position) : list_tels
				.get(position - list_sum.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		// The row index decides the layout. Indices below the number of counts are dish rows; the
		// rest are phone rows.
		if (position < list_sum.size()) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_takeoutorder_mainlist, null);

			TextView name = (TextView) v.findViewById(R.id.name);
			TextView price = (TextView) v.findViewById(R.id.price);
			TextView textView1 = (TextView) v.findViewById(R.id.textView1);

			// list_bundle is indexed by the same position as list_sum, so it needs at least
			// list_sum.size() entries.
			name.setText(list_bundle.get(position).getName().toString());
			// The price is printed after a full-width yuan sign with no rounding.
			price.setText("￥" + list_bundle.get(position).getPrice());
			textView1.setText(list_sum.get(position).toString());
		} else {
			// 订单菜品之后显示电话列表
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_takeoutorder_tellist, null);
			TextView tel = (TextView) v.findViewById(R.id.text_tel);
			// The row index is shifted down by the number of dish rows. With 3 dishes, position 3
			// shows the first phone.
			tel.setText(list_tels.get(position - list_sum.size()).toString());
		}

		return v;
	}

}

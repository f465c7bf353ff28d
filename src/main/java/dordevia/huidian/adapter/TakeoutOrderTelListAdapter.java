/*
 * Binds a list of phone-number strings to a list widget. getCount and getItem read the list passed
 * to the constructor, and getView inflates one row per call and puts the string at that position
 * into its text_tel TextView.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖订单的商家电话列表
 */
public class TakeoutOrderTelListAdapter extends BaseAdapter {
	private List<String> list = new ArrayList<String>();

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to it appear
	 * after notifyDataSetChanged.
	 */
	public TakeoutOrderTelListAdapter(List<String> list) {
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
		// A fresh row is inflated on every call instead of reusing convertView.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.activity_takeoutorder_tellist, null);
		TextView tel = (TextView) v.findViewById(R.id.text_tel);
		tel.setText(list.get(position));
		return v;
	}
}

/*
 * Adapter for the user's store list. processJson replaces the list with Company objects built from
 * a JSON array and refreshes. getView inflates a row showing each company's name and address.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.Company;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的商铺列表：商铺名称和地址
 */
public class MyStoreAdapter extends BaseAdapter {

	private List<Company> list = new ArrayList<Company>();

	public MyStoreAdapter() {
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
		// Inflates a new row on every call; convertView is not reused.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.mystore_list_item, null);
		TextView companyName = (TextView) v.findViewById(R.id.list_item_companyName);
		TextView companyAddress = (TextView) v.findViewById(R.id.list_item_companyAddress);
		companyName.setText(list.get(position).getCompanyName());
		companyAddress.setText(list.get(position).getAddress());
		return v;
	}

	/**
	 * 用返回的商铺数组替换当前列表
	 */
	public void processJson(JSONArray companies) throws JSONException {
		// Clearing first makes each call show only the latest reply. If parsing throws partway,
		// the list keeps the items added before the failure.
		list.clear();
		for (int i = 0; i < companies.length(); i++) {
			list.add(new Company(companies.getJSONObject(i)));
		}
		notifyDataSetChanged();
	}
}

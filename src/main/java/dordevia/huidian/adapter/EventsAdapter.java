/*
 * Adapter for the message list. processJson parses a JSON array into Product items, appends them
 * to the list and refreshes. getView shows each item's product name as the title and its formatted
 * start time.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 惠点消息列表(活动与系统消息)：标题和发布时间
 */
public class EventsAdapter extends BaseAdapter {

	private List<Product> list = new ArrayList<Product>();
	private LayoutInflater mInflater;

	public EventsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live list, so a caller that changes it must call notifyDataSetChanged itself.
	 */
	public List<Product> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Product getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given, but looks up the two text views on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_events_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView eventTime = (TextView) convertView.findViewById(R.id.eventTime);
		Product p = list.get(position);
		title.setText(p.getProductName());
		eventTime.setText(p.getStartTimeFormat());
		return convertView;
	}

	/**
	 * 解析消息数组并追加到列表
	 */
	public void processJson(String json) throws JSONException {
		// Never clears the list, so loading another page adds to what is already shown.
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Product(jsonArray.getJSONObject(i)));
		}
		notifyDataSetChanged();
	}
}

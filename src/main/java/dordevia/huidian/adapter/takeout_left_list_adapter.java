/*
 * Shows category names in a list and highlights one of them. The row whose position equals the
 * selection given to the constructor gets a white background, and every other row gets a light
 * grey one. getView inflates a new row for each position and sets both its text and its
 * background.
 */
package dordevia.huidian.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖点餐界面左侧的菜品分类列表，选中的分类高亮
 */
public class takeout_left_list_adapter extends BaseAdapter {
	List<String> list = new ArrayList<String>();
	// 选中的分类
	private int selectedPosition;

	/**
	 * position is the index to highlight. No method here changes it afterwards, so a different
	 * selection needs a new adapter.
	 */
	public takeout_left_list_adapter(List<String> list, int position) {
		this.list = list;
		this.selectedPosition = position;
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
				R.layout.activity_left_item, null);
		TextView text = (TextView) v.findViewById(R.id.activity_takeout_company_detail_left);
		text.setText(list.get(position));
		// Both branches set a colour, so a row's background depends only on the selection.
		if (selectedPosition == position) {
			text.setBackgroundColor(Color.WHITE);
		} else {
			text.setBackgroundColor(Color.parseColor("#e5e5e5"));
		}
		return v;
	}
}

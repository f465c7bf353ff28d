/*
 * Shows one coloured tile per entry of the count array, titled from a fixed five-title list and
 * coloured from a matching five-colour list, with the count followed by a unit suffix. setCount
 * swaps the array, and the tile count always equals its length.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;

public class FavorMainAdapter extends BaseAdapter {

	private String[] titles = { "优惠券", "信用卡打折", "原价商品", "连锁品牌", "商场活动" };
	private String[] colors = { "#AC1F24", "#E58823", "#69AF74", "#66B7DE",
			"#904F9B" };
	private Context context;
	ItemView tag;
	/**
	 * getView reads titles and colors at the same position, so this array must hold at most five
	 * entries.
	 */
	private Integer[] count;

	public FavorMainAdapter(Context context,Integer[] count) {
		this.context = context;
		this.count = count;
	}

	public void setCount(Integer[] count){
		this.count = count;
	}
	
	public int getCount() {
		return count.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A row is built only when none is recycled; its holder is kept as the view's tag for
		// later reuse.
		if (convertView == null) {
			v = LayoutInflater.from(context)
					.inflate(R.layout.favor_main_item, null);
			tag = new ItemView();
			tag.title = (TextView) v.findViewById(R.id.title_text);
			tag.count = (TextView) v.findViewById(R.id.count);

			v.setBackgroundColor(Color.parseColor(colors[position]));
			v.setTag(tag);

		} else {
			v = convertView;
			tag = (ItemView) v.getTag();

		}

		// Title and count are written on every call, e.g. a count of 3 at position 0 shows the
		// first title with "3 张".
		tag.title.setText(titles[position]);
		tag.count.setText(count[position] + " 张");
		return v;

	}

	class ItemView {
		TextView title;
		TextView count;
	}
}

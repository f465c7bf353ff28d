/*
 * Shows every dish in list, marking and totalling any dish whose name also appears in list_bundle.
 * The count for list_bundle entry i is list_sum entry i, stored as a string. Only the row at
 * selectedPosition reveals the count, subtotal and plus/minus controls. Each row is inflated anew
 * and convertView is not reused.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.DishEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 肴点单界面菜品展示适配器
 * 
 * 
 */
public class Takeout_right_list_adapter extends BaseAdapter {
	
	List<DishEntity> list_bundle = new ArrayList<DishEntity>();
	List<String> list_sum = new ArrayList<String>();
	List<DishEntity> list = new ArrayList<DishEntity>();
	
	/**
	 * Set only by the constructor, so the expanded row changes only when a new adapter is built.
	 */
	private int selectedPosition;
	
	public Takeout_right_list_adapter(List<DishEntity> list,
			List<DishEntity> list_bundle, List<String> list_sum,int position) {
		this.list = list;
		this.list_bundle = list_bundle;
		this.list_sum = list_sum;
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

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		DecimalFormat df = null;
		v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.activity_right_item, null);
		ImageView imageview_checked = (ImageView) v
				.findViewById(R.id.checked);
		 ImageView imageview_right_item = (ImageView) v.findViewById(R.id.imageview_right_item);
		 TextView textView = (TextView) v.findViewById(R.id.textView1);
		 ImageView takeout_jia = (ImageView) v.findViewById(R.id.takeout_jia);
		 ImageView takeout_jian = (ImageView) v.findViewById(R.id.takeout_jian);
		 TextView text_sum = (TextView) v.findViewById(R.id.text_sum);
		 // fenshu and textView both look up R.id.textView1, so they are the same TextView.
		 TextView fenshu = (TextView) v.findViewById(R.id.textView1);
		 TextView textview_right_item = (TextView) v.findViewById(R.id.textview_right_item);
		 TextView text_right_price = (TextView) v.findViewById(R.id.text_right_price);
		 
		 // Rows other than the selected one leave these four views at the visibility given in the
		 // layout.
		 if(selectedPosition == position){
			 text_sum.setVisibility(View.VISIBLE);
			 textView.setVisibility(View.VISIBLE);
			 takeout_jia.setVisibility(View.VISIBLE);
			 takeout_jian.setVisibility(View.VISIBLE);
		 }
			// Dishes are matched by name, not by object identity. If a name appears more than once
			// in list_bundle, each match overwrites the text, so the last match wins.
			if (list_bundle.size() > 0) {
				for (int i = 0; i < list_bundle.size(); i++) {
					if (list.get(position).getName().equals(list_bundle.get(i).getName())) {
						// The check mark needs a count of at least 1. A count of "0" still sets
						// the count and subtotal text, and a count that is not an integer throws
						// NumberFormatException.
						if (Integer.parseInt(list_sum.get(i)) >= 1) {
							imageview_checked.setVisibility(View.VISIBLE);
						}
						fenshu.setText(list_sum.get(i).toString());
						df = new DecimalFormat("0.00");
						// The subtotal is count times unit price in two decimals. For 2 × 12.5 the
						// result 25.0 is shown as "￥25.00".
						text_sum.setText("￥"+ df.format(Double.parseDouble(list_sum.get(i)) * list.get(position).getPrice()));

					}				
				}
			}
			// The name and unit price are set for every row, whether or not the dish matched an
			// order entry.
			textview_right_item.setText(list.get(position).getName().toString());
			// Appending "0" turns the double's one-decimal form into two decimals, e.g. 12.0
			// becomes "¥12.00".
			text_right_price.setText("¥"+ list.get(position).getPrice() + "0");
		return v;

	}

}

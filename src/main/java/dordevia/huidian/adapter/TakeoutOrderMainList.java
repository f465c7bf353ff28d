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

	List<String> list = new ArrayList<String>();
	List<DishEntity> list2 = new ArrayList<DishEntity>();
	
	List<String> list3 = new ArrayList<String>();
	
	public TakeoutOrderMainList(List<String> list,List<DishEntity> list2,List<String> list3) {
		
		this.list = list;
		this.list2 = list2;
		this.list3 = list3;
	}

	@Override
	public int getCount() {
		// Dish rows come first, then phone rows. With 3 dishes and 2 phones there are 5 rows, and
		// position 4 maps to list3 index 1.
		return list.size() + list3.size();
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : list3
				.get(position - list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		if (position < list.size()) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_takeoutorder_mainlist, null);

			TextView name = (TextView) v.findViewById(R.id.name);
			TextView price = (TextView) v.findViewById(R.id.price);
			TextView textView1 = (TextView) v.findViewById(R.id.textView1);

			// list2 is indexed by the same position as list, so it needs at least list.size()
			// entries.
			name.setText(list2.get(position).getName().toString());
			price.setText("￥" + list2.get(position).getPrice());
			textView1.setText(list.get(position).toString());
		} else {
			// 订单菜品之后显示电话列表
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_takeoutorder_tellist, null);
			TextView tel = (TextView) v.findViewById(R.id.text_tel);
			tel.setText(list3.get(position - list.size()).toString());
		}

		return v;
	}

}

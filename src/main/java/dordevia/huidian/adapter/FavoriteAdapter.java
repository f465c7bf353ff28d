/*
 * Lists favourite products and treats a favourite as live while the current time is before its end
 * time. The end time is parsed from the formatted string with the pattern "yyyy年MM月dd日 HH:mm".
 * isEnabled uses that test to decide whether a row can be clicked, and getView uses it to pick the
 * discount badge background. Rows come from the list passed to setList, each freshly inflated.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.DateUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.domain.Product;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	private List<Product> list = new ArrayList<Product>();

	public List<Product> getList() {
		return list;
	}

	public void setList(List<Product> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Product getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// only favorites that have not expired yet can be clicked
	@Override
	public boolean isEnabled(int position) {
		// Starts as false, so an end time that fails to parse leaves the row disabled.
		boolean valid=false;
		try {
			Product data = getItem(position);
			Date endTime = DateUtil.prase(data.getEndTimeFormat(),
					"yyyy年MM月dd日 HH:mm");
			// Strict comparison: at exactly the end millisecond the favourite already counts as
			// expired.
			valid = System.currentTimeMillis() < endTime.getTime();
		}  catch (ParseException e) {
			L.e("转换结束日期错误", e.getMessage());
		}
		return valid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.favorite_list_item, null);

		// Any exception while filling the row is logged, and the partly filled view is still
		// returned, so one bad product does not stop the list from drawing.
		try {
			Product data = getItem(position);
			TextView productName = (TextView) v
					.findViewById(R.id.list_item_productName);
			TextView address = (TextView) v
					.findViewById(R.id.list_item_companyAddress);
			TextView catalogName = (TextView) v
					.findViewById(R.id.list_item_catalogName);
			TextView endTimeFormat = (TextView) v
					.findViewById(R.id.list_item_endTimeFormat);
			TextView disscount = (TextView) v
					.findViewById(R.id.list_item_discount);
			Date endTime = DateUtil.prase(data.getEndTimeFormat(),
					"yyyy年MM月dd日 HH:mm");
			// Same live test as isEnabled: an end time one hour ahead shows fav_use, and one
			// already past shows fav_expired.
			if (System.currentTimeMillis() < endTime.getTime())
				disscount.setBackgroundResource(R.drawable.fav_use);
			else 
				disscount.setBackgroundResource(R.drawable.fav_expired);
			productName.setText(data.getProductName());
			address.setText(data.getCompany().getAddress());
			catalogName.setText(data.getCatalogName());
			endTimeFormat.setText(data.getEndTimeFormat());
		
		} catch (Exception e) {
			L.e("渲染收藏列表", e.getMessage());
		} 
		return v;
	}
}

/*
 * Shows favourite products with product name, company name, discount and catalog name, inflating a
 * new row on every call. A parallel idList marks rows: where its entry at the same position is
 * non-null, the delete icon shows the checked image. Favourites of type "11" hide the catalog
 * label.
 */
package dordevia.huidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.domain.Product;

import java.util.ArrayList;
import java.util.List;

public class FavorListAdapter extends BaseAdapter {

	private List<Product> list = new ArrayList<Product>();
	private List<String> idList = new ArrayList<String>();


	/**
	 * Both lists are read by the same position, so idList must hold at least as many entries as
	 * list.
	 */
	public FavorListAdapter(List<Product> list, List<String> idList) {
		this.list = list;
		this.idList = idList;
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
		// convertView is not reused; every call inflates and fills a fresh row.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.favourite_list_item, null);
		TextView productName = (TextView) v.findViewById(R.id.name);
		TextView companyName = (TextView) v.findViewById(R.id.name2);
		TextView discount = (TextView) v.findViewById(R.id.detail);
		TextView catalogName = (TextView) v.findViewById(R.id.type);
		productName.setText(list.get(position).getProductName().toString());
		companyName.setText(list.get(position).getCompany().getCompanyName().toString());
		discount.setText(list.get(position).getDiscount().toString());
        ImageView imageview=(ImageView) v.findViewById(R.id.favourite_delete_imageview);
        if(idList.get(position)!=null){
        	imageview.setImageResource(R.drawable.deletecheck);
        }
		// Type "11" rows hide the catalog label; every other type shows the product's catalog
		// name.
		if (list.get(position).getFavType().equals("11")) {
			catalogName.setVisibility(View.GONE);
		}

		else {
			catalogName.setText(list.get(position).getCatalogName().toString());
		}
		return v;
	}

}

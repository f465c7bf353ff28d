/*
 * Shows the NewProduct list passed to the constructor as rows with an optional image, a
 * prefix-marked name, discount text, a time string and a type icon. Whether images are shown
 * follows the "LIST_IMAGE_VISIBLE" setting, read through ConfigUtils for each row.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.R;
import dordevia.huidian.common.AsyncImageTask;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.NewProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseAdapter {

	private List<NewProduct> list = new ArrayList<NewProduct>();
	private Context context;
	private ImageDownloader imageDownloader; 
	private AsyncImageTask imageTask;
	private ListView listview;

	/**
	 * The given list is stored as it is, so changes made to it appear once the view redraws.
	 */
	public ProductsAdapter(Context context, List<NewProduct> list, ListView listview) {
		this.list = list;
		this.context = context;
		imageTask = new AsyncImageTask();
		this.listview = listview;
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
		// A new row is inflated on each call and convertView is ignored.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_list_item, null);
		ImageView product_image = (ImageView) view.findViewById(R.id.product_image);
		TextView product_discount = (TextView)view.findViewById(R.id.product_discount);
		ImageView image_type=(ImageView)view.findViewById(R.id.image_type);
		TextView product_count=(TextView)view.findViewById(R.id.product_count);
		TextView product_starTimes=(TextView)view.findViewById(R.id.product_starTimes);
		// The setting is read per row, so a change affects only rows built afterwards. With no
		// URL, the image view keeps what the layout gives it.
		if (ConfigUtils.getBoolean(parent.getContext(), "LIST_IMAGE_VISIBLE")) {
			if (!StringUtil.isNull(list.get(position).getImageURL())) {
				imageDownloader = new ImageDownloader(context);
				imageDownloader.setThumbnail(160, 160);
				imageDownloader.setPixels(10);
				imageDownloader.download(list.get(position).getImageURL(), product_image);
			}
		} else {
			product_image.setVisibility(View.GONE);
		}
		StringBuffer sb=new StringBuffer();
		// getType must not return null here. "typeTese" adds "[特色]", "typeTuangou" adds "[团购]",
		// and any other type adds no prefix. For example, a group-buy product named X shows
		// "[团购]X".
		if(list.get(position).getType().equals("typeTese")){
			sb.append("[特色]");
		}else if(list.get(position).getType().equals("typeTuangou")){
			sb.append("[团购]");
		}
		
		product_discount.setText(sb+list.get(position).getProductName());
		product_count.setText(list.get(position).getDiscount());
		product_starTimes.setText(list.get(position).getCountDownTimeString());
		// Only card and coupon types get an icon. Special, group-buy and any other type hide it.
		if(list.get(position).getType().equals("typeCard")){
			image_type.setImageResource(R.drawable.icon_card);
		}else if(list.get(position).getType().equals("typeGood")){
			image_type.setImageResource(R.drawable.icon_good);
		}else{
			image_type.setVisibility(View.GONE);
		}
		
		return view;
	}
}

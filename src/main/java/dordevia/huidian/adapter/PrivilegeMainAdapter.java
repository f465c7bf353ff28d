/*
 * Backs an adapter view of menu entries, each an image resource and a label taken from the same
 * index of two parallel arrays. Rows are recycled through the ItemView tag, and the entry at
 * position 4 is shown in red with an extra drawable on its right.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dordevia.huidian.R;

public class PrivilegeMainAdapter extends BaseAdapter{
	
	private Context context;
	private Integer[] mImages;
	private String[] mText;
	/**
	 * Shared field overwritten on each getView call, so it only holds the holder of the last row
	 * handled.
	 */
	ItemView tag = null;
	
	
	public PrivilegeMainAdapter(Context context,Integer[] mImages,String[] text){
		this.context = context;
		this.mImages = mImages;
		this.mText = text;
	}

	@Override
	public int getCount() {
		// The count comes from the image array, so mText needs at least as many entries, or
		// getView throws at a missing index.
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		if (convertView == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.huidian_main_item, null);
			tag = new ItemView();
			tag.imageView = (ImageView) v.findViewById(R.id.itemImage);
			tag.textView = (TextView)v.findViewById(R.id.itemText);
			v.setTag(tag);
			convertView = v;
		} else {
			tag = (ItemView) convertView.getTag();
		}
		tag.imageView.setImageResource(mImages[position]);
		tag.textView.setText(mText[position]);
		// Both branches set the color and drawables, so a recycled view that last showed position
		// 4 does not keep the highlight.
		if(position == 4){
			tag.textView.setTextColor(Color.RED);
			tag.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new3, 0);
		}else{
			tag.textView.setTextColor(Color.BLACK);
			tag.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return convertView;
	}
	class ItemView {
		ImageView imageView;
		TextView textView;
	}

}

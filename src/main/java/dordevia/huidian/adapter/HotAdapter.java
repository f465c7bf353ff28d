/*
 * Shows hot products as grid tiles whose images load through AsyncImageTask. Each URL is the app's
 * base url string, then "images/upload/", then the product's image url. The callback finds the
 * tile by its position tag in the grid and sets the bitmap. When loadImage returns null, the tile
 * shows a placeholder. Width and height from the constructor become the tile image's minimum size.
 */
package dordevia.huidian.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dordevia.huidian.R;
import dordevia.huidian.common.AsyncImageTask;
import dordevia.huidian.domain.HotProduct;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends BaseAdapter {
	List<HotProduct> list = new ArrayList<HotProduct>();
	private AsyncImageTask imageTask;
	private GridView gridview;
	private int width;
	private int height;

	public HotAdapter(List<HotProduct> list, GridView gridview,int width,int height) {
		this.list = list;
		this.gridview = gridview;
		this.imageTask = new AsyncImageTask();
		this.width =width;
		this.height = height;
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
		// A new holder is made on every call but is replaced by the tagged one when a view is
		// recycled.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.hot_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.imageview);
			holder.logo.setMinimumWidth(width);
			holder.logo.setMinimumHeight(height);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// the position tag lets the callback find the view once the image arrives
		holder.logo.setTag(position);
		// The position is passed as the id and comes back in the callback, so findViewWithTag
		// locates the tile only while it is still tagged with that position; a tile recycled for
		// another position is left untouched.
		Bitmap bitmap = imageTask.loadImage(position,
				parent.getContext().getString(R.string.url) + "images/upload/" + list.get(position).getImageUrl(),
				new AsyncImageTask.ImageCallback() {
					public void imageLoaded(Bitmap image, int id) {
						if (image != null) {
							ImageView mainBg = (ImageView) gridview.findViewWithTag(id);
							if (mainBg != null) {
								mainBg.setImageBitmap(image);
							}
						}
					}
				});

		// A non-null result is shown at once; null shows the hotbg placeholder.
		if (bitmap != null) {
			holder.logo.setImageBitmap(bitmap);
		} else {
			holder.logo.setImageResource(R.drawable.hotbg);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView logo;
	}
}

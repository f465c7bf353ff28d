/*
 * Baidu map overlay keeping its own list of marker items, each given the default marker drawable.
 * Every add, remove or clear calls populate, so size and createItem read the list again. Tapping
 * an item moves the shared popup view onto that item's point, shows the item's title, and stores
 * in the application object a two-point array from the user's current location to the tapped item.
 */
package dordevia.huidian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.MyApplication;
import dordevia.huidian.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessItemizedOberlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
	private View popView2;
	MapView mMapView;
	TextView popTitle2;
	ImageView image_goto;
	Drawable drawable2;
	MyApplication myApp;

	public BusinessItemizedOberlay(Context context, Drawable defaultMarker,
			MapView mapView, View popView2) {
		super(defaultMarker);
		this.popView2=popView2;
		mMapView = mapView;
		drawable2 = defaultMarker;
		myApp = (MyApplication) context.getApplicationContext();
	}

	/**
	 * A null item gets no marker but is still added to the list.
	 */
	public void addItem(OverlayItem item) {
		if (item != null) {
			item.setMarker(drawable2);
		}
		geoList.add(item);
		this.populate();
	}

	/**
	 * An item not in the list is ignored, and the overlay is not repopulated.
	 */
	public void removeItem(OverlayItem item) {
		if (geoList.contains(item)) {
			geoList.remove(item);
			this.populate();
		}

	}

	public void clearItem() {
		geoList.clear();
		this.populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return geoList.get(index);
	}

	@Override
	public int size() {
		return geoList.size();
	}

	@Override
	protected boolean onTap(int index) {
		// The popup is hidden first, then given the new title and point and shown again, so it
		// never appears at the old spot with the new title.
		GeoPoint geoPoint = geoList.get(index).getPoint();
		if (popView2 != null) {
			popView2.setVisibility(View.GONE);
			popTitle2 = (TextView) popView2.findViewById(R.id.popTitle);
			image_goto = (ImageView) popView2.findViewById(R.id.image_goto);

			MapView.LayoutParams geoLP = (MapView.LayoutParams) popView2
					.getLayoutParams();
			  
			popTitle2.setText(geoList.get(index).getTitle());

			
			geoLP.point = geoPoint;
			popView2.setVisibility(View.VISIBLE);
			popView2.setTag(geoList.get(index).getTitle());
			// route from the user's current location to the tapped item
			geoPoint = new GeoPoint((int) (MyApplication.loc.getLatitude() * 1E6),
					(int) (MyApplication.loc.getLongitude() * 1E6));
			
			// Start point first, tapped item second; coordinates are scaled by 1E6 to integer
			// microdegrees, so a latitude of 31.2 becomes 31200000.
			myApp.setGeoPoints(new GeoPoint[]{geoPoint,geoList.get(index).getPoint()});
			
			// Applies the changed layout point so the map redraws the popup at the tapped item.
			mMapView.updateViewLayout(popView2, geoLP);
		}
	
		// Reports the tap as handled even when no popup view was supplied.
		return true;

	}
}

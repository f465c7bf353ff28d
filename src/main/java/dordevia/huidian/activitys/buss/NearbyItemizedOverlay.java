/*
 * A Baidu map overlay that keeps two kinds of markers in one list: discount items added with their
 * NearbyDiscount, and plain places added alone with the second marker drawable. geoList holds
 * every OverlayItem, and ndList holds the discounts at matching indexes. onTap treats an index
 * below ndList.size() as a discount and fills popView with product, company and image. Any other
 * index is treated as a place and fills popView2 with its title. Tapping a place also stores a
 * route from the current location to that point, plus its address, in MyApplication.
 */
package dordevia.huidian.activitys.buss;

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
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.NearbyDiscount;

import java.util.ArrayList;
import java.util.List;

public class NearbyItemizedOverlay extends ItemizedOverlay<OverlayItem>{
	MyApplication myApp;
	private View popView = null;
	private View popView2 = null;
	private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
	/**
	 * Index i here matches geoList index i only while every discount item was added before any
	 * plain place.
	 */
	private List<NearbyDiscount> ndList = new ArrayList<NearbyDiscount>();
	MapView mMapView;
	Drawable drawable2;
	 TextView popTitle;
	 ImageView imageProduct;
	 TextView popTitle2;
	 ImageView image_goto;
	
	public NearbyItemizedOverlay(Context cxt,Drawable drawable,Drawable drawable2,MapView mapView,View popView,View popView2) {
		super(drawable);
		this.popView = popView;
		this.popView2 = popView2;
		mMapView = mapView;
		this.drawable2 = drawable2;
		myApp = (MyApplication)cxt.getApplicationContext();
	}
	/**
	 * 添加覆盖物，更新图层
	 * @param overlay
	 */
	public void addItem(OverlayItem overlay,NearbyDiscount nd){
		geoList.add(overlay);
		ndList.add(nd);
		// populate() makes the base overlay re-read size() and createItem(), so the map reflects
		// the change.
		populate();
	}
	
	public void addItem(OverlayItem overlay){
		// Plain places get drawable2; discount items keep the default marker passed to super.
		if(overlay != null)overlay.setMarker(drawable2);
		geoList.add(overlay);
		populate();
	}
	
	/**
	 * 移除覆盖物，更新图层
	 * @param overlay
	 */	
	public void removeItem(OverlayItem overlay){
		if (geoList.contains(overlay)){
			geoList.remove(overlay);
			populate();
		}
	}
	
	/**
	 * 清除所有覆盖物
	 */
	public void clearItem(){
		geoList.clear();
		ndList.clear();
		populate(); 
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
		if(index < ndList.size()){
			NearbyDiscount nd = ndList.get(index);
			Company c = nd.getCompany();
			GeoPoint pt = geoList.get(index).getPoint(); 
			if (popView != null) {
				popView.setVisibility(View.GONE);
				
				popTitle = (TextView) popView.findViewById(R.id.popTitle);
				imageProduct = (ImageView)popView.findViewById(R.id.imageProduct);
				// The product name and the company name go on separate lines of the popup title.
				popTitle.setText(nd.getProductName()+ "\n" + c.getCompanyName());
				
				//设置产品图片
				if(!StringUtil.isNull(nd.getImageBASE64())){
					// Runs only when the discount carries image text, so an empty image leaves the
					// previous picture in the view.
					imageProduct.setImageBitmap(ImageUtils.getBitmap(nd.getImageBASE64().getBytes()));
				}
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				geoLP.point = pt;
					
				popView.setVisibility(View.VISIBLE);
				// The popup's tag is set to the discount id here, and popView2's tag to the place
				// title below, so each popup carries the item it was opened for.
				popView.setTag(nd.getId());
				mMapView.updateViewLayout(popView, geoLP);
			}
		}
		else{
			GeoPoint pt = geoList.get(index).getPoint();
			
			if (popView2 != null) {
				popView2.setVisibility(View.GONE);
				
				popTitle2 = (TextView) popView2.findViewById(R.id.popTitle);
				image_goto = (ImageView)popView2.findViewById(R.id.image_goto);
				popTitle2.setText(geoList.get(index).getTitle());
				

				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView2.getLayoutParams();
				geoLP.point = pt;
				
				popView2.setVisibility(View.VISIBLE);
				popView2.setTag(geoList.get(index).getTitle());
				
				// Converts degrees to the integer microdegrees GeoPoint takes, for example
				// latitude 39.915 becomes 39915000. The route starts at the device location in
				// MyApplication.loc and ends at the tapped point.
				myApp.setGeoPoints(new com.baidu.platform.comapi.basestruct.GeoPoint[]{new com.baidu.platform.comapi.basestruct.GeoPoint((int)(MyApplication.loc.getLatitude()*1E6),(int)(MyApplication.loc.getLongitude()*1E6)),pt});
				myApp.setGeo_addr(geoList.get(index).getSnippet());
				
				mMapView.updateViewLayout(popView2, geoLP);
			}
		}
		
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
	
	public int getItemNum(){
		return geoList.size();
	}
}

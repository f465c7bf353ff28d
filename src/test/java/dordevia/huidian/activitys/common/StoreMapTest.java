/*
 * Tests the two map screens for stores. The first test opens a store's map from a nearby offer's
 * details and checks that the store's bubble and centre sit at its position. It then searches for
 * banks around the store and follows a result's bubble into the route planner, and back to the
 * details. The second test opens the point picker from the store form, drags the movable marker,
 * and checks that the dropped point comes back to the form as latE6 and longE6.
 */
package dordevia.huidian.activitys.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.AddCompanyActivity;
import dordevia.huidian.activitys.buss.MainActivity;
import dordevia.huidian.activitys.buss.Maps;
import dordevia.huidian.adapter.BusinessItemizedOberlay;
import dordevia.huidian.adapter.MoverItemizedOverlay;
import dordevia.huidian.adapter.NearbyListAdapter;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.domain.Company;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class StoreMapTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void showsTheStoreWithItsBubbleAndPlacesAroundItThatLeadToTheRoutePlanner() throws Exception {
		Host.startApp();
		Host.menu(6);
		// Menu 6 shows the nearby list, and its first row's company is the store whose map is
		// opened.
		ListActivity nearby = (ListActivity) Host.screen();
		Company store = ((NearbyListAdapter) nearby.getListAdapter()).getItem(0).getCompany();
		ListView list = nearby.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.settle();
		PrivilegeDetailsActivity details = (PrivilegeDetailsActivity) Host.screen();
		// 优惠详情里点地址
		Bundle b = new Bundle();
		b.putSerializable("company", store);
		b.putBoolean("isDestroy", false);
		b.putInt("index_jump", 0);
		// The map is opened from the details screen, which stays beneath it, so back from the
		// planner can return to details.
		ChangeViewUtil.change(details, BusinessMapAddressActivity.class, b);
		Host.settle();

		BusinessMapAddressActivity storeMap = (BusinessMapAddressActivity) Host.screen();
		MapView map = (MapView) storeMap.findViewById(R.id.bmapsView);
		// 店铺气泡(map_popview)和店铺标记都放在店铺的位置上
		View storeBubble = ReflectionHelpers.getField(storeMap, "mPopView");
		assertEquals(map, storeBubble.getParent());
		assertEquals("衣尚时装\n天津市和平区滨江道152号", ((TextView) storeBubble.findViewById(R.id.popTitle)).getText().toString());
		GeoPoint at = new GeoPoint(39123900, 117194800);
		// The map centre carries the store's latitude, and the bubble's layout point carries its
		// longitude.
		assertEquals(at.getLatitudeE6(), ((GeoPoint) ReflectionHelpers.getField(map, "center")).getLatitudeE6());
		assertEquals(at.getLongitudeE6(), ((MapView.LayoutParams) storeBubble.getLayoutParams()).point.getLongitudeE6());

		Maps.searchAround(map, at, "银行");
		BusinessItemizedOberlay places = Maps.overlay(map, BusinessItemizedOberlay.class);
		// Both banks found are listed in the overlay's order.
		assertEquals(Arrays.asList("南京路工商银行", "中国银行和平支行"), Maps.titles(places));
		Maps.tapMarker(map, places, "中国银行和平支行");
		View bubble = (View) storeMap.findViewById(R.id.image_goto).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		bubble.findViewById(R.id.image_goto).performClick();
		Host.settle();

		MainActivity planner = (MainActivity) Host.screen();
		assertEquals("目标名称:中国银行和平支行", ((TextView) planner.findViewById(R.id.editText2)).getHint().toString());
		planner.findViewById(R.id.carTabImage).performClick();
		Host.settle();
		ListView rows = (ListView) planner.findViewById(R.id.routeSearchInfoList);
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.routePathInfo)).getText().toString().endsWith("到达中国银行和平支行\n"));
		// 返回回到打开地图的优惠详情
		planner.findViewById(R.id.btnBack).performClick();
		Host.settle();
		// Back leaves the planner and returns to the same details instance.
		assertEquals(details, Host.screen());
	}

	@Test
	public void theDraggedMarkerIsThePointTheStoreFormGets() throws Exception {
		Host.startApp();
		ChangeViewUtil.change(Host.screen(), AddCompanyActivity.class);
		Host.settle();
		AddCompanyActivity form = (AddCompanyActivity) Host.screen();
		// gps starts MapPointSelectActivity through an intent, which is launched by hand below.
		form.findViewById(R.id.gps).performClick();
		Host.settle();
		Intent pick = Host.nextStarted();
		assertEquals(MapPointSelectActivity.class.getName(), pick.getComponent().getClassName());
		Activity select = Host.launch(pick);

		MapView map = (MapView) select.findViewById(R.id.bmapsView);
		MoverItemizedOverlay mover = Maps.overlay(map, MoverItemizedOverlay.class);
		// The movable marker starts at latitude 39125600 microdegrees.
		assertEquals(39125600, mover.getLastPoint().getLatitudeE6());
		Point p = map.getProjection().toPixels(mover.getLastPoint(), null);
		// The drag starts 4 px above the marker's point and ends 60 px right and 40 px lower, so
		// the marker moves by that offset to (p.x+60, p.y+40), not to the finger at p.y+36.
		Maps.drag(map, p.x, p.y - 4, p.x + 60, p.y + 36);
		GeoPoint dropped = map.getProjection().fromPixels(p.x + 60, p.y + 40);
		assertEquals(dropped.getLatitudeE6(), mover.getLastPoint().getLatitudeE6());
		// The drag hint is hidden once the marker has moved.
		assertEquals(View.GONE, select.findViewById(R.id.drag).getVisibility());

		select.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(select.isFinishing());
		assertEquals(form, Host.screen());
		// Back finishes the picker and hands the dropped point to the form's latE6 and longE6
		// fields.
		assertEquals(dropped.getLatitudeE6(), (int) ReflectionHelpers.getField(form, "latE6"));
		assertEquals(dropped.getLongitudeE6(), (int) ReflectionHelpers.getField(form, "longE6"));
	}
}

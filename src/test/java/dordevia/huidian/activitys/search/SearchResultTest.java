/*
 * Checks the search result list that is reached from the search home. It covers the title, paging
 * ten rows at a time with a load-more footer, and the district and category pickers rerunning the
 * keyword search. It also checks that refresh shows products added to Host.server.data after the
 * first search, that a keyword with signs and spaces still finds its offer, the empty case,
 * opening details and coming back, and hiding row photos. The helpers search, footer and pick
 * drive the screen, and SearchHomeTest.results reads the product names. Result pages a test opens
 * are kept in opened so that tearDown can close their banners as well.
 */
package dordevia.huidian.activitys.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ListActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.OldLastDiscount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** 搜索结果：分页、选择器、刷新、无结果、打开详情再返回 */
@RunWith(AppTestRunner.class)
public class SearchResultTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
		Host.menu(10);
	}

	@After
	public void tearDown() {
		// Pages in opened are handed to closeAds together with the screens the desktop manager
		// currently holds.
		SearchHomeTest.closeAds(opened.toArray(new Activity[0]));
		Host.stop();
	}

	/** 测试中打开过的结果页（返回时会新建一个） */
	List<Activity> opened = new ArrayList<Activity>();

	/** 在搜索首页输入关键字并搜索，返回结果页 */
	static ListActivity search(String keyword) {
		// Expects the search home on screen. It returns whatever screen the search lands on, cast
		// to ListActivity.
		Activity home = Host.screen();
		((AutoCompleteTextView) home.findViewById(R.id.txtKeyword)).setText(keyword);
		home.findViewById(R.id.btnSearch).performClick();
		Host.settle();
		return (ListActivity) Host.screen();
	}

	static String footer(Activity results) {
		// The footer button's text shows the load state: "加载更多" while more can load and "已全部加载"
		// once everything, or nothing, has been found.
		return ((TextView) results.findViewById(R.id.load_more_button)).getText().toString();
	}

	/** 打开选择器，点扁平位置上的组或子项 */
	static void pick(View combo, int... flatPositions) {
		// The click opens the picker, whose ExpandableListView is read from the private "listView"
		// field.
		combo.performClick();
		ExpandableListView list = ReflectionHelpers.getField(combo, "listView");
		// Positions are clicked in order, so clicking a group first expands it and its children
		// then take the next flat positions. For example, 0 then 1 opens the first group and picks
		// the row right under it.
		for (int position : flatPositions) {
			list.performItemClick(null, position, position);
		}
		Host.settle();
	}

	@Test
	public void showsTenAtATimeUnderTheTitleAndLoadsMore() {
		SearchHomeTest.tap((android.widget.GridView) Host.screen().findViewById(R.id.typeGridView), "全部");
		ListActivity results = (ListActivity) Host.screen();
		assertEquals("搜索结果-天津", ((TextView) results.findViewById(R.id.title_text)).getText().toString());
		// 全部 lists everything: the first page has 10 products, one load-more click brings the list
		// to 15, and the footer then reports that all are loaded.
		assertEquals(10, SearchHomeTest.results().size());
		assertEquals("加载更多", footer(results));
		results.findViewById(R.id.load_more_button).performClick();
		Host.settle();
		assertEquals(15, SearchHomeTest.results().size());
		assertEquals("已全部加载", footer(results));
		// 列表图片开启（DesktopActivity启动时设置）：行中显示下载的图片
		ImageView photo = (ImageView) results.getListView().getChildAt(0).findViewById(R.id.list_item_photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void thePickersRerunTheKeywordSearch() {
		ListActivity results = search("券");
		assertEquals("[海河火锅城8.8折优惠券, 满100减20优惠券, 观影20元代金券, 换季服装7折券]", SearchHomeTest.results().toString());
		// 商圈：和平区 → 全部
		pick(results.findViewById(R.id.cbd_spinner), 0, 1);
		assertEquals("[海河火锅城8.8折优惠券, 观影20元代金券, 换季服装7折券]", SearchHomeTest.results().toString());
		assertEquals("和平区", ((TextView) results.findViewById(R.id.cbd_spinner)).getText().toString());
		// 分类：购物 → 服装
		pick(results.findViewById(R.id.goodstype_spinner), 2, 5);
		assertEquals("[换季服装7折券]", SearchHomeTest.results().toString());
	}

	@Test
	public void refreshShowsWhatTheServerHasNow() throws Exception {
		ListActivity results = search("券");
		// Product 90 is added only after the first search, so only the refresh can bring it in. It
		// appears after the four earlier matches.
		Host.server.data.getJSONArray("products").put(new JSONObject().put("id", "90").put("companyId", "3")
				.put("type", "good").put("productName", "川菜馆午市代金券").put("discount", "立减10元").put("image", "product90"));
		results.findViewById(R.id.refresh).performClick();
		Host.settle();
		assertEquals("[海河火锅城8.8折优惠券, 满100减20优惠券, 观影20元代金券, 换季服装7折券, 川菜馆午市代金券]", SearchHomeTest.results().toString());
	}

	@Test
	public void aKeywordWithSignsAndSpacesFindsItsOffer() throws Exception {
		Host.server.data.getJSONArray("products").put(new JSONObject().put("id", "91").put("companyId", "3")
				.put("type", "good").put("productName", "冰淇淋买2+1 & 第二份半价").put("discount", "买二送一").put("image", "product90"));
		// The keyword holds "+", "&" and spaces, and both the first search and the refresh return
		// exactly the one matching product.
		ListActivity results = search("买2+1 & 第二份");
		assertEquals("[冰淇淋买2+1 & 第二份半价]", SearchHomeTest.results().toString());
		results.findViewById(R.id.refresh).performClick();
		Host.settle();
		assertEquals("[冰淇淋买2+1 & 第二份半价]", SearchHomeTest.results().toString());
	}

	@Test
	public void noMatchShowsAnEmptyListThatHasAllLoaded() {
		ListActivity results = search("没有这种优惠");
		assertEquals(0, SearchHomeTest.results().size());
		// With no matches the list stays visible rather than being hidden, and the footer says all
		// has loaded instead of offering more.
		assertEquals(View.VISIBLE, results.getListView().getVisibility());
		assertEquals("已全部加载", footer(results));
	}

	@Test
	public void aRowOpensItsDetailsAndBackReturnsToTheResults() {
		ListActivity results = search("信用卡");
		opened.add(results);
		ListView list = results.getListView();
		// The second row (index 1) is clicked. The details screen receives that row's
		// OldLastDiscount under "ld" (id "5") and index_jump 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.settle();
		Activity details = Host.screen();
		assertEquals(PrivilegeDetailsActivity.class, details.getClass());
		assertEquals("5", ((OldLastDiscount) details.getIntent().getSerializableExtra("ld")).getId());
		assertEquals(1, details.getIntent().getIntExtra("index_jump", 0));
		// The back key is sent to the details screen, which brings a result page back with the
		// same title and the same four products.
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		results = (ListActivity) Host.screen();
		assertEquals("搜索结果-天津", ((TextView) results.findViewById(R.id.title_text)).getText().toString());
		assertEquals("[工商银行信用卡刷卡8折, 招商银行信用卡9折, 中国银行信用卡观影半价, 建设银行信用卡烫染8.5折]", SearchHomeTest.results().toString());
	}

	@Test
	public void listImagesOffHidesThePhotos() {
		// The flag is stored before the search, so rows built for these results set their photo to
		// GONE.
		ConfigUtils.put(Host.screen(), "LIST_IMAGE_VISIBLE", false);
		ListActivity results = search("信用卡");
		ImageView photo = (ImageView) results.getListView().getChildAt(0).findViewById(R.id.list_item_photo);
		assertEquals(View.GONE, photo.getVisibility());
	}
}

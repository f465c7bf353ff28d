/*
 * Drives the search home screen of the running app. The category and district grids drill down
 * from a top cell to its child cells, and a child or "全部" cell opens the result list with the
 * expected products and records the choice in config. A typed keyword also opens the results and
 * goes into the input's history, while an empty keyword stays on the home screen with a toast.
 * Every test starts on the search home through setUp and closes ad banners before Host.stop. The
 * static helpers tap, names, closeAds and results are also used by SearchResultTest.
 */
package dordevia.huidian.activitys.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.app.LocalActivityManager;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.OldLastDiscount;
import dordevia.huidian.widget.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 搜索首页（菜单“搜索”）：分类、商圈网格和关键字搜索 */
@RunWith(AppTestRunner.class)
public class SearchHomeTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
		// After this call the search home MainActivity is the current screen, and the tests read
		// it straight from Host.screen().
		Host.menu(10);
	}

	@After
	public void tearDown() {
		// Banners are closed while the desktop and its activity manager can still be looked up,
		// which is before Host.stop runs.
		closeAds();
		Host.stop();
	}

	/**
	 * 广告条的循环只在点关闭时结束：测试结束时关掉优惠资讯、搜索结果和给出的页面上的广告条，
	 * 免得循环留在后面的测试里
	 */
	public static void closeAds(Activity... more) {
		// The desktop's child activities are read from its private "manager" field and looked up
		// by class name. A screen that was never started comes back null.
		LocalActivityManager manager = ReflectionHelpers.getField(Host.desktop(), "manager");
		// Activities passed in by the caller come first and the two fixed screens are appended, so
		// a result page handed in and the one the manager holds are both visited.
		List<Activity> activities = new ArrayList<Activity>(Arrays.asList(more));
		activities.add(manager.getActivity(ShangXunActivity1.class.getName()));
		activities.add(manager.getActivity(SearchResultActivity.class.getName()));
		for (Activity activity : activities) {
			// Null entries and activities without an adView are skipped.
			AdView ad = activity == null ? null : (AdView) activity.findViewById(R.id.adView);
			// A non-null loadAdTask is treated as a banner still running. Only those banners get
			// their close button clicked, so a banner that is already closed is left alone.
			if (ad != null && ReflectionHelpers.getField(ad, "loadAdTask") != null) {
				ad.findViewById(R.id.imgBtnClose).performClick();
			}
		}
	}

	/** 网格中名称为name的格子 */
	static void tap(GridView grid, String name) {
		// Cells are matched by calling getName reflectively on each adapter item, and the first
		// match wins.
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(ReflectionHelpers.callInstanceMethod(adapter.getItem(i), "getName"))) {
				// The adapter index is used as the view index, position and id. This relies on
				// cell i being laid out as child i of the grid.
				grid.performItemClick(grid.getChildAt(i), i, i);
				// The helper settles before returning so the caller sees the screen the click led
				// to, such as the refreshed grid or the result page.
				Host.settle();
				return;
			}
		}
		// A missing name fails the test with that name instead of clicking the wrong cell.
		throw new AssertionError(name + " 不在网格中");
	}

	/**
	 * Names are collected in adapter order, and the tests compare the toString of the list, for
	 * example "[美食, 休闲娱乐, 购物, 丽人, 全部]".
	 */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add((String) ReflectionHelpers.callInstanceMethod(grid.getAdapter().getItem(i), "getName"));
		}
		return names;
	}

	/** 结果列表中的商品名 */
	static List<String> results() {
		// Fails unless the current screen is SearchResultActivity. Only OldLastDiscount rows are
		// counted, so size() is the number of products shown.
		ListActivity results = (ListActivity) Host.screen();
		assertEquals(SearchResultActivity.class, results.getClass());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < results.getListAdapter().getCount(); i++) {
			Object item = results.getListAdapter().getItem(i);
			if (item instanceof OldLastDiscount) {
				names.add(((OldLastDiscount) item).getProductName());
			}
		}
		return names;
	}

	@Test
	public void aTopTypeOpensItsChildrenAndAChildSearchesThatType() {
		Activity home = Host.screen();
		assertEquals(MainActivity.class, home.getClass());
		GridView types = (GridView) home.findViewById(R.id.typeGridView);
		assertEquals("[美食, 休闲娱乐, 购物, 丽人, 全部]", names(types).toString());
		// Tapping a top type reloads the same grid with that type's children, led by 全部.
		tap(types, "美食");
		assertEquals("[全部, 火锅, 西餐, 川菜, 快餐, 海鲜]", names(types).toString());
		tap(types, "火锅");
		assertEquals("[海河火锅城8.8折优惠券, 工商银行信用卡刷卡8折]", results().toString());
		// The chosen big id, small id and name are stored under the GOODSTYPE_*_SELECTED keys;
		// here 美食 → 火锅 gives "1" and "11".
		assertEquals("1", ConfigUtils.getString(home, "GOODSTYPE_BIG_ID_SELECTED"));
		assertEquals("11", ConfigUtils.getString(home, "GOODSTYPE_SMALL_ID_SELECTED"));
		assertEquals("火锅", ConfigUtils.getString(home, "GOODSTYPE_NAME_SELECTED"));
		assertEquals(7L, (long) ConfigUtils.getLong(home, "TYPE_SELECTED"));
	}

	@Test
	public void aCbdChildSearchesThatDistrictAndItsAllSearchesTheWholeDistrict() {
		GridView cbds = (GridView) Host.screen().findViewById(R.id.cbdGridView);
		assertEquals("[和平区, 南开区, 河西区, 滨海新区, 全部]", names(cbds).toString());
		tap(cbds, "和平区");
		tap(cbds, "滨江道");
		assertEquals("[海河火锅城8.8折优惠券, 工商银行信用卡刷卡8折, 欢唱3小时中包团购, 周末主题派对包房, 换季服装7折券]", results().toString());
		// The result page is on screen now, so the search home is opened again and its grid is
		// looked up afresh.
		Host.menu(10);
		cbds = (GridView) Host.screen().findViewById(R.id.cbdGridView);
		tap(cbds, "南开区");
		tap(cbds, "全部");
		// 南开区 → 全部 searches the whole district, and the district name is saved under
		// CBD_NAME_SELECTED.
		assertEquals("[海河火锅城8.8折优惠券, 工商银行信用卡刷卡8折, 满100减20优惠券, 中药足疗特色套餐, 洗剪吹5折, 建设银行信用卡烫染8.5折]", results().toString());
		assertEquals("南开区", ConfigUtils.getString(Host.screen(), "CBD_NAME_SELECTED"));
	}

	@Test
	public void theTopAllCellSearchesEverything() {
		tap((GridView) Host.screen().findViewById(R.id.typeGridView), "全部");
		assertEquals(10, results().size());
		// The top 全部 cell clears the saved big type to an empty string, and the first page holds
		// 10 products.
		assertEquals("", ConfigUtils.getString(Host.screen(), "GOODSTYPE_BIG_ID_SELECTED"));
	}

	@Test
	public void aKeywordSearchesAndIsKeptInTheHistory() {
		Activity home = Host.screen();
		((AutoCompleteTextView) home.findViewById(R.id.txtKeyword)).setText("信用卡");
		home.findViewById(R.id.btnSearch).performClick();
		Host.settle();
		assertEquals("[工商银行信用卡刷卡8折, 招商银行信用卡9折, 中国银行信用卡观影半价, 建设银行信用卡烫染8.5折]", results().toString());
		// The last keyword searched is saved under "autoComplete".
		assertEquals("信用卡", ConfigUtils.getString(home, "autoComplete"));
		// 返回搜索首页，输入框的提示只有这次的关键字（没有空的一项）
		Host.screen().findViewById(R.id.btnBack2).performClick();
		Host.settle();
		home = Host.screen();
		assertEquals(MainActivity.class, home.getClass());
		Adapter history = ((AutoCompleteTextView) home.findViewById(R.id.txtKeyword)).getAdapter();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < history.getCount(); i++) {
			items.add(history.getItem(i));
		}
		assertEquals(Arrays.asList("信用卡"), items);
	}

	@Test
	public void anEmptyKeywordAsksForOne() {
		// Nothing was typed into txtKeyword before the click.
		Host.screen().findViewById(R.id.btnSearch).performClick();
		Host.settle();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, Host.screen().getClass());
	}
}

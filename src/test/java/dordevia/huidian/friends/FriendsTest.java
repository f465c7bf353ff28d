/*
 * Tests the followed-shops screen that menu item 8 opens, against accounts in the test server's
 * data. signIn writes only USER_TOKEN through ConfigUtils before the menu is opened, and grid and
 * name read the shop grid and one row's company name. The first test follows two shops from their
 * deal pages, checks that both appear, and checks that a tap opens that shop's products. The
 * second test covers a missing token and one the server rejects. setUp starts the host and the
 * app, and tearDown stops the host.
 */
package dordevia.huidian.friends;

import static dordevia.huidian.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.hot.ProductsActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的关注 (menu item 8): the shops the account follows; a tap opens the shop's deals. */
@RunWith(AppTestRunner.class)
public class FriendsTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void theShopsFollowedOnDealsShowAndATapOpensTheirDeals() throws Exception {
		// 海河餐饮的账号还没有关注的商家
		signIn(Host.server.data.getJSONArray("accounts").getJSONObject(2).getString("token"));
		Host.menu(8);
		// The cast requires menu 8 to bring a Friends activity to the front once a token is
		// stored.
		Friends friends = (Friends) Host.screen();
		assertEquals(View.VISIBLE, friends.findViewById(R.id.noneText).getVisibility());
		assertEquals(0, grid(friends).getCount());

		// Follows are made on deal pages reached from menu 0. Back returns to the list between the
		// two shops so that the second Host.deal starts from there.
		Host.menu(0);
		click(Host.deal("乐活快餐"), R.id.collect_shop);
		click(Host.screen(), R.id.btnBack);
		click(Host.deal("蜀香川菜馆"), R.id.collect_shop);
		Host.menu(8);
		friends = (Friends) Host.screen();
		assertEquals(View.GONE, friends.findViewById(R.id.noneText).getVisibility());
		GridView grid = grid(friends);
		assertEquals(2, grid.getCount());
		// The grid order is not asserted, so both names are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("乐活快餐", "蜀香川菜馆")), new HashSet<String>(Arrays.asList(name(grid, 0), name(grid, 1))));

		// Picks whichever position holds the first followed shop, since the set comparison left
		// the order open.
		int row = name(grid, 0).equals("乐活快餐") ? 0 : 1;
		// A null view is enough for performItemClick here. Host.settle then lets the started
		// activity become the screen.
		grid.performItemClick(null, row, row);
		Host.settle();
		Activity products = Host.screen();
		assertEquals(ProductsActivity.class, products.getClass());
		// The opened products list belongs to companyId 4 and has one row.
		assertEquals("4", products.getIntent().getStringExtra("companyId"));
		assertEquals(1, ((ListView) products.findViewById(R.id.products_list)).getAdapter().getCount());
		// Back from the products returns the very same Friends instance, not a new one.
		assertSame(friends, click(products, R.id.btnBack));
		// 屏幕画出一帧，菜单收起的滑动才算结束
		View decor = Host.desktop().getWindow().getDecorView();
		// Drawing into a throwaway ARGB_8888 bitmap of the decor view's size runs one frame
		// without a real screen.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		click(friends, R.id.btnBack);
		// Back from the followed-shops screen leaves the sliding menu in its open state.
		assertEquals(FlipperView.SCREEN_STATE_OPEN, DesktopActivity.root.getScreenState());
	}

	@Test
	public void withoutATokenTheMenuAsksToSignInAndABadOneLoadsNothing() throws Exception {
		// With no token, the menu shows a sign-in toast and leaves the deals screen,
		// ShangXunActivity1, in front.
		Host.menu(8);
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(ShangXunActivity1.class, Host.screen().getClass());

		// A token the server does not accept still lets the screen open, but loading fails with a
		// toast and an empty grid.
		signIn("expired");
		Host.menu(8);
		assertEquals("加载关注的商家失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(Host.screen()).getCount());
	}

	static void signIn(String token) {
		// Only USER_TOKEN is set, unlike Open.signIn, which also stores the user id and nickname.
		// The cast selects the Context overload of ConfigUtils.put.
		ConfigUtils.put((Context) RuntimeEnvironment.getApplication(), "USER_TOKEN", token);
	}

	static GridView grid(Activity friends) {
		return (GridView) friends.findViewById(R.id.mainGridView);
	}

	static String name(GridView grid, int i) {
		// Passing null as the convert view makes the adapter build a fresh row view for position
		// i, so reading it does not depend on the grid's laid-out children.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.company_name)).getText().toString();
	}
}

/*
 * Drives the takeout screens for tests: openList starts the app and picks side-menu entry 2,
 * openMenu finds a restaurant's row by its name label and taps it, and order taps a category in
 * the left list, then a dish in the right list, then that dish row's plus button count times. Rows
 * are found by position: texts collects label text from the list's attached child views, and row
 * turns an adapter position into a child index. Each tap is followed by Host.settle().
 */
package dordevia.huidian.activitys.takeout;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.Host;
import dordevia.huidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖测试的共用步骤：从侧边菜单进外卖、读列表的字、点列表的行和按钮
 */
class TakeoutSteps {

	/** 启动程序，点侧边菜单的"外卖" */
	static TakeoutMainActivity openList() throws Exception {
		Host.startApp();
		Host.menu(2);
		return (TakeoutMainActivity) Host.screen();
	}

	/** 从外卖列表点进一家的点餐页 */
	static TakeoutDetailsActivity openMenu(String restaurant) throws Exception {
		ListView list = (ListView) openList().findViewById(R.id.mainlist);
		tapRow(list, texts(list, R.id.company_name).indexOf(restaurant));
		return (TakeoutDetailsActivity) Host.screen();
	}

	/** 点餐页：点左边的分类，再点右边的菜，按加号count次 */
	static void order(TakeoutDetailsActivity menu, String subType, String dish, int count) {
		ListView left = (ListView) menu.findViewById(R.id.listview_left);
		tapRow(left, texts(left, R.id.activity_takeout_company_detail_left).indexOf(subType));
		ListView right = (ListView) menu.findViewById(R.id.listview_right);
		// The dish position is looked up once and reused for every plus tap, so each tap re-reads
		// the row view at that position after the previous tap has settled.
		int position = texts(right, R.id.textview_right_item).indexOf(dish);
		tapRow(right, position);
		for (int i = 0; i < count; i++) {
			tap(row(right, position).findViewById(R.id.takeout_jia));
		}
	}

	/** 列表中有某个TextView的各行，那个TextView的字 */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(id);
			if (text != null) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	static View row(ListView list, int position) {
		// Only visible rows are child views, so subtracting the first visible position turns an
		// adapter position into a child index; for example, position 5 with first visible 3 gives
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static View tapRow(ListView list, int position) {
		View row = row(list, position);
		// The position is passed as both position and id to the item-click listener.
		list.performItemClick(row, position, position);
		Host.settle();
		return row;
	}

	static void tap(View view) {
		view.performClick();
		Host.settle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

/*
 * Builds the bottom tab screen. On first launch onCreate seeds two config values, then points the
 * shared DesktopActivity handler at this activity. It adds five tabs that each host an
 * ActivityGroup and starts the location service. addTab marks every tab's content Intent with
 * EXTRA_TABS. backToHome is installed as the open listener of four privilege screens; it calls
 * ForwardUtil.backToMain on the privilege group's current activity.
 */
package dordevia.huidian;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.activitys.favorite.FavoriteActivityGroup;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.activitys.nearby.NearbyActivityGroup;
import dordevia.huidian.activitys.privilege.CompaniesActivity;
import dordevia.huidian.activitys.privilege.EventsActivity;
import dordevia.huidian.activitys.privilege.PrivilegeActivityGroup;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.search.SearchActivityGroup;
import dordevia.huidian.activitys.takeout.TakeoutMainActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ForwardUtil;

/**
 * 底部标签主界面：优惠、附近、搜索、收藏、更多，每个标签运行一个ActivityGroup。
 * 收藏是第4个标签(下标3)，订购和收藏界面会改写它的标题。
 */
public class MainTabsActivity extends TabActivity {

	/**
	 * Static so that other screens can reach the host. It is null until onCreate assigns it.
	 */
	public static TabHost tabHost;
	/** 标签页运行的界面由此知道自己在标签页主界面里 */
	public static final String EXTRA_TABS = "tabs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		// 从自己的启动入口启动时，存入SplashActivity第一次启动时存的城市
		if ("".equals(ConfigUtils.getString(this, "2"))) {
			ConfigUtils.put(this, "2", "2");
			ConfigUtils.put(this, "CITY_NAME_SELECTED", "天津");
		}
		// 界面发给DesktopActivity.handler的消息在当前标签的ActivityGroup中处理
		DesktopActivity.handler = new DesktopActivity.MyHandler(this);

		// The order of the addTab calls below fixes each tab's index, and other screens rely on
		// those indexes.
		tabHost = getTabHost();
		addTab("privilege", "优惠", PrivilegeActivityGroup.class);
		addTab("nearby", "附近", NearbyActivityGroup.class);
		addTab("search", "搜索", SearchActivityGroup.class);
		addTab("favorite", "收藏", FavoriteActivityGroup.class);
		addTab("more", "更多", MoreActivityGroup.class);
		tabHost.setCurrentTab(0);

		// 标签页没有侧边菜单：优惠首页打开的界面按返回时回到优惠首页
		ShangXunActivity1.onOpenListener = backToHome;
		CompaniesActivity.onOpenListener = backToHome;
		TakeoutMainActivity.onOpenListener = backToHome;
		EventsActivity.onOpenListener = backToHome;

		// 开启定位
		startService(new Intent(this, MyLocationService.class));
	}

	private final FlipperView.OnOpenListener backToHome = new FlipperView.OnOpenListener() {
		@Override
		public void open() {
			// Finds the group by the tag given in addTab, so renaming the "privilege" tag would
			// leave this lookup empty.
			ActivityGroup group = (ActivityGroup) getLocalActivityManager().getActivity("privilege");
			ForwardUtil.backToMain(group.getLocalActivityManager().getCurrentActivity());
		}
	};

	/**
	 * Inflates a custom indicator view for the label. The tab's Intent carries EXTRA_TABS set to
	 * true.
	 */
	private void addTab(String tag, String title, Class<?> cls) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab, null);
		((TextView) indicator.findViewById(R.id.tab_textview_title)).setText(title);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new Intent(this, cls).putExtra(EXTRA_TABS, true)));
	}
}

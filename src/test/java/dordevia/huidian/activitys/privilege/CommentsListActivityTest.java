/*
 * Tests the comment screens reached from a coupon's details: the list with masked account ids, the
 * publish form with its checks and quick phrases, and the sign-in detour. Each test starts the
 * host and the app. It then uses tap to click a view, let work settle and return whatever screen
 * is now on top, so one call both acts and yields the next activity. The helpers imported from
 * PrivilegeDetailsActivityTest open a coupon from the nearby list and sign in.
 */
package dordevia.huidian.activitys.privilege;

import static dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest.click;
import static dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest.openFromNearby;
import static dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest.signIn;
import static dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.search.SearchHomeTest;
import dordevia.huidian.activitys.search.SearchResultActivity;
import dordevia.huidian.activitys.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** CommentsListActivity and AddCommentActivity, opened from the coupon details. */
@RunWith(AppTestRunner.class)
public class CommentsListActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Returns Host.screen() after settling, so callers get the screen the click led to, which may
	 * still be the same one.
	 */
	static Activity tap(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
		return Host.screen();
	}

	static String row(Activity list, int i, int id) {
		// Reads a laid-out row by index through getChildAt, so it works only for rows already on
		// screen.
		return ((TextView) ((ListActivity) list).getListView().getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCommentsWithMaskedIdsAndOffersToPublish() {
		signIn();
		Activity list = tap(openFromNearby("海河火锅城8.8折优惠券"), R.id.comment_more);
		assertEquals(CommentsListActivity.class, list.getClass());
		assertEquals(3, ((ListActivity) list).getListAdapter().getCount());
		// Phone-number account ids are shown masked, while a nickname is shown as it is.
		assertEquals("138****5678", row(list, 0, R.id.comment_accountId));
		assertEquals("锅底很香，羊肉新鲜，用券很方便。", row(list, 0, R.id.comment_content));
		assertEquals("吃货小王", row(list, 2, R.id.comment_accountId));
		// A signed-in user who has not commented yet sees the publish button and not the
		// already-commented note.
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnPublishComments).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.txtAlready).getVisibility());
		assertEquals(AddCommentActivity.class, tap(list, R.id.btnPublishComments).getClass());

		// Back from the form returns to the same coupon's details.
		Activity details = tap(Host.screen(), R.id.btnBack);
		assertEquals(PrivilegeDetailsActivity.class, details.getClass());
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_name));
	}

	@Test
	public void backFromTheCommentsShowsTheCouponWhoseBackLeadsToTheSearch() {
		// Reaches the coupon through search (menu item 10) rather than the nearby list, so back
		// can be checked to lead to the search results.
		Host.menu(10);
		((TextView) Host.screen().findViewById(R.id.txtKeyword)).setText("火锅");
		ListView results = ((ListActivity) tap(Host.screen(), R.id.btnSearch)).getListView();
		results.performItemClick(results.getChildAt(0), 0, 0);
		Host.settle();
		Activity details = Host.screen();
		assertEquals(CommentsListActivity.class, tap(details, R.id.comment_more).getClass());
		// Back from the comments must return the very same details instance.
		assertTrue(tap(Host.screen(), R.id.btnBack) == details);
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_name));
		assertEquals(SearchResultActivity.class, tap(details, R.id.btnBack).getClass());
		SearchHomeTest.closeAds();
	}

	@Test
	public void addsACommentThatTheDetailsAndTheListThenShow() throws Exception {
		signIn();
		Activity details = openFromNearby("换季服装7折券");
		assertEquals("暂时没有评论", text(details, R.id.product_comment_count));
		Activity add = tap(details, R.id.comment_more);
		assertEquals(AddCommentActivity.class, add.getClass());
		// The form checks the rating before the text. With no rating it asks for one; with 4 stars
		// set it asks for a comment.
		assertEquals("请选择评分", click(add, R.id.btnAddComments));
		((RatingBar) add.findViewById(R.id.comment_star)).setRating(4);
		assertEquals("请填写您的评论!", click(add, R.id.btnAddComments));
		GridView phrases = (GridView) add.findViewById(R.id.gvQuickComments);
		assertEquals(15, phrases.getAdapter().getCount());
		// Tapping phrases 0 and 3 of the 15 fills the content field with the asserted text.
		phrases.getChildAt(0).performClick();
		phrases.getChildAt(3).performClick();
		assertEquals("太喜欢了,便宜又实惠", text(add, R.id.txtCommentContent));

		details = tap(add, R.id.btnAddComments);
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		JSONArray comments = Host.server.data.getJSONArray("comments");
		// The new comment is the last entry of the host's comments array and carries product 13,
		// the signed-in account and 4 stars.
		JSONObject stored = comments.getJSONObject(comments.length() - 1);
		assertEquals("13", stored.getString("productId"));
		assertEquals("test", stored.getString("accountId"));
		assertEquals(4, stored.getInt("star"));
		assertEquals(PrivilegeDetailsActivity.class, details.getClass());
		// Once the comment is saved, the details count changes from none to 1.
		assertEquals("共有1条评论", text(details, R.id.product_comment_count));

		Activity list = tap(details, R.id.comment_more);
		assertEquals("太喜欢了,便宜又实惠", row(list, 0, R.id.comment_content));
		// Having commented, the user now sees the note and no publish button.
		assertEquals(View.VISIBLE, list.findViewById(R.id.txtAlready).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.btnPublishComments).getVisibility());
	}

	@Test
	public void aCommentAsksToSignInFirst() throws Exception {
		// The count taken first shows that an attempt without signing in stores nothing.
		int comments = Host.server.data.getJSONArray("comments").length();
		Activity add = tap(openFromNearby("换季服装7折券"), R.id.comment_more);
		((RatingBar) add.findViewById(R.id.comment_star)).setRating(5);
		Activity login = tap(add, R.id.btnAddComments);
		assertEquals(LoginActivity.class, login.getClass());
		// The login screen is opened with index_jump 3.
		assertEquals(3, login.getIntent().getIntExtra("index_jump", -1));
		assertEquals(comments, Host.server.data.getJSONArray("comments").length());
	}
}

/*
 * Checks the feedback form opened from settings. A filled form is sent, its three fields land in
 * the server's feedbacks array, and the screen returns to settings. Empty content is stopped in
 * the app, while a server refusal is shown in an alert and nothing is stored. setUp already opens
 * FeedbackActivity, so each test starts on the form.
 */
package dordevia.huidian.activitys.more;

import static dordevia.huidian.activitys.user.UserSteps.alert;
import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		openSettings();
		assertTrue(tap(R.id.moreSettingItemFeed) instanceof FeedbackActivity);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Reads the feedbacks array from the server data again on every call, so it reflects the
	 * latest submit.
	 */
	private static JSONArray stored() throws Exception {
		return Host.server.data.getJSONArray("feedbacks");
	}

	@Test
	public void feedbackIsSentAndStored() throws Exception {
		type(R.id.editFeedbackContent, "希望增加更多川菜馆的优惠");
		type(R.id.editFeedbackEmail, "li@example.com");
		type(R.id.editFeedbackTel, "13800000000");
		assertTrue(tap(R.id.btnSend) instanceof MainActivity);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JSONObject fb = stored().getJSONObject(0);
		assertEquals("希望增加更多川菜馆的优惠", fb.getString("content"));
		assertEquals("li@example.com", fb.getString("email"));
		assertEquals("13800000000", fb.getString("tel"));
	}

	@Test
	public void anEmptyContentIsRefusedAndTheRepliesErrorIsShown() throws Exception {
		// With no content, the app refuses with a toast before any request is made.
		tap(R.id.btnSend);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		type(R.id.editFeedbackContent, "地图打不开");
		type(R.id.editFeedbackEmail, "li.example.com");
		// The malformed email passes the app's own check; the server's error then appears in an
		// alert, and the form stays open.
		assertTrue(tap(R.id.btnSend) instanceof FeedbackActivity);
		assertEquals("提交失败:邮箱格式不正确", alert());
		assertEquals(0, stored().length());
	}
}

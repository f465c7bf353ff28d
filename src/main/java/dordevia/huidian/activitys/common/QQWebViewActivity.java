/*
 * Runs an OAuth 1.0 login for QQ microblog inside a WebView. onCreate fetches an unauthorized
 * request token off the main thread, keeps its secret and loads the authorize page with the token.
 * When the page redirects to the dordevia callback, onPageStarted exchanges the query for an
 * authorized request token and then an access token, again in the background, using the saved
 * secret. On success the token and secret go into QQAuthConstant and ConfigUtils; the activity
 * finishes whether or not authorization succeeded.
 */
package dordevia.huidian.activitys.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.trinea.java.common.HttpUtils;
import com.trinea.sns.service.QqTSdkService;
import com.trinea.sns.util.QqTConstant;

import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * qq微博认证webview
 * 
 */
public class QQWebViewActivity extends Activity {
	/**
	 * Secret of the request token from onCreate's task; it is set before the authorize page loads,
	 * so it is already there when the callback exchange needs it.
	 */
	private String requestTokenSecret;

	public static final String OAUTH_URL = "oAuthUrl";
	public static final String CALL_BACK_URL = "callBackUrl";
	/**
	 * Key under which the request-token map returns the token secret.
	 */
	public static final String REQUEST_TOKEN_SECRET = "oauth_token_secret";
	public static final String WEBSITE_TYPE = "websiteType";
	public static final String COMMENT_TYPE = "commentType";
	public static final String COMMENT_ID = "commentId";
	public static final String STATUS_ID = "statusId";
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_web);
		initView();

		// 取request token要联网，不能在主线程
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				// The callback URI given here is what onPageStarted later detects by its
				// "dordevia" substring.
				return QQAuthConstant.getInstance()
						.getQqTSdkService()
						.getUnAuthorizedRequestToken("dordevia://OAuth");
			}

			@Override
			protected void onPostExecute(Map<String, String> requestTokenMap) {
				requestTokenSecret = requestTokenMap
						.get(REQUEST_TOKEN_SECRET);

				Map<String, String> parasMap = new HashMap<String, String>();
				// Only the oauth token is appended to the authorize URL; the secret is kept in
				// requestTokenSecret for the access-token step.
				parasMap.put(QqTConstant.PARA_OAUTH_TOKEN, requestTokenMap.get(QqTConstant.PARA_OAUTH_TOKEN));
				String url = HttpUtils.getUrlWithParas("http://open.t.qq.com/cgi-bin/authorize",parasMap);
				webView.loadUrl(url);
			}
		}.execute();

	}

	private void initView() {
		webView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				QQWebViewActivity.this.setTitle("页面加载中，请稍候..." + progress + "%");
				// Window progress runs from 0 to 10000, so a WebView progress of 45 becomes 4500.
				QQWebViewActivity.this.setProgress(progress * 100);
				if (progress == 100) {
					QQWebViewActivity.this.setTitle(R.string.app_name);
				}
			}

			@Override
			public void onCloseWindow(WebView window) {
				QQWebViewActivity.this.finish();
				super.onCloseWindow(window);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 回调地址: 用授权后的 request token 换取 access token
				if (url != null && url.contains("dordevia")) {
					final Uri uri = Uri.parse(url);
					// 换access token要联网，不能在主线程
					new AsyncTask<Void, Void, Map<String, String>>() {
						@Override
						protected Map<String, String> doInBackground(Void... params) {
							QqTSdkService qqTSdkService = QQAuthConstant.getInstance()
									.getQqTSdkService();
							Map<String, String> requestTokenMap = qqTSdkService
									.getAuthorizedRequestToken(uri.getQuery());
							return qqTSdkService
									.getAccessToken(requestTokenMap.get(QqTConstant.PARA_OAUTH_TOKEN),
											requestTokenMap.get(QqTConstant.PARA_OAUTH_VERIFIER), requestTokenSecret);
						}

						@Override
						protected void onPostExecute(Map<String, String> accessTokenMap) {
							// Fails when the map is empty or either the token or the secret is
							// missing; both are required before anything is stored.
							if (accessTokenMap.isEmpty() || (!accessTokenMap.containsKey(QqTConstant.PARA_OAUTH_TOKEN)) || (!accessTokenMap.containsKey(QqTConstant.PARA_OAUTH_TOKEN_SECRET))) {
								ToastUtil.show(QQWebViewActivity.this, "授权失败!");
							}
							else {
								String accessToken=accessTokenMap.get(QqTConstant.PARA_OAUTH_TOKEN);
								String accessTokenSecret=accessTokenMap.get(QqTConstant.PARA_OAUTH_TOKEN_SECRET);
								QQAuthConstant.getInstance().setAccessToken(accessToken);
								QQAuthConstant.getInstance().setTokenSecret(accessTokenSecret);
								// Written to configuration as well as kept in the singleton, so
								// the pair can be read back later through ConfigUtils.
								ConfigUtils
										.put(QQWebViewActivity.this,
												"CONFIG_QQ_WEIBO_ACCESS_TOKEN",
												accessToken);
								ConfigUtils
										.put(QQWebViewActivity.this,
												"CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET",
												accessTokenSecret);
								ToastUtil.show(QQWebViewActivity.this, "授权成功!");
							}
							// Finishes in both branches, so a failed attempt also closes the page
							// after its toast.
							finish();
						}
					}.execute();
				}
			}
		});
	}
}

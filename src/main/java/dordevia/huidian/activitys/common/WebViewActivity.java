/*
 * Shows the page at the extra url with JavaScript enabled. It keeps index_jump from the extras so
 * that the back button and the back key both go through back() to the screen the user came from.
 */
package dordevia.huidian.activitys.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.search.SearchResultActivity;

/**
 * 显示广告或推送消息的网页(extra url)。
 * 返回时按index_jump回到来源：1 搜索结果，3 会员卡商讯，其余(4、推送)回到商讯优惠
 */
public class WebViewActivity extends Activity {
	Button btnBack;
	WebView webView;
	private int index_jump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		webView = (WebView) findViewById(R.id.webView);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		// A missing index_jump reads as 0, which lands in the default ShangXunActivity1 branch.
		index_jump = b.getInt("index_jump");
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(b.getString("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the first back key event; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Example: index_jump 3 goes to ShangXunActivity, while 0, 4 or any other value goes to
		// ShangXunActivity1.
		if (index_jump == 1) {
			ChangeViewUtil.change(this, SearchResultActivity.class);
		} else if (index_jump == 3) {
			ChangeViewUtil.change(this, ShangXunActivity.class);
		} else {
			ChangeViewUtil.change(this, ShangXunActivity1.class);
		}
	}
}

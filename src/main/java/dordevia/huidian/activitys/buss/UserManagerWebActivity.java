/*
 * Web page screen in the business section. onCreate finds the views, wires the buttons, then reads
 * the extras to show or hide the add button and load the url. Back, from either the button or the
 * back key, switches to BussMainActivity; add switches to CompanySelectedActivity.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;

/**
 * 我的商务中的网页管理界面(如我的客户)：显示extra url的页面，
 * containAddBtn为true时显示添加按钮(选择商铺后发布产品)
 */
public class UserManagerWebActivity extends Activity {
	Button btnBack;
	Button btnAdd;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buss_web_view);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		webView = (WebView) findViewById(R.id.webView);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeViewUtil.change(UserManagerWebActivity.this, CompanySelectedActivity.class);
			}
		});
	}

	private void initData() {
		// Expects extras carrying url and containAddBtn. A missing containAddBtn reads as false,
		// which hides the button.
		Bundle b = getIntent().getExtras();
		btnAdd.setVisibility(b.getBoolean("containAddBtn") ? View.VISIBLE : View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(b.getString("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, so holding back does not repeat the
		// switch.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		ChangeViewUtil.change(this, BussMainActivity.class);
	}
}

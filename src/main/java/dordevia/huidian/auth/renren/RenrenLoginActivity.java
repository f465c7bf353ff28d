/*
 * Runs a Renren OAuth login page in a WebView and takes the access token from the redirect URL.
 * onCreate reads three intent extras (flag, index_jump, id), binds the views, wires the back
 * button and points the WebView at the auth URL from string resources. After each page load, the
 * client scans the WebView's current URL. Once a non-empty access_token appears, the token and
 * expires_in are stored through RenrenUtil and back() leaves the page. back() is also reached from
 * the on-screen button and the hardware back key, and it picks the next screen from flag,
 * index_jump and id.
 */
package dordevia.huidian.auth.renren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.MarketProductDetailsActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.activitys.privilege.ProductDetailsActivity;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.common.RenrenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RenrenLoginActivity extends Activity {

	public static final String TAG = "RenrenLoginActivity";
	private WebView renrenLoginWebView;
    /**
     * When true, back() returns to the market product details screen with id; it is cleared after
     * that one use.
     */
    private boolean flag = false;
    /**
     * 1 and 2 select the flash-sale and privilege detail screens in back(); any other value falls
     * through to ForwardUtil.back.
     */
    private int index_jump;
    private String id;
    Button btnBack;
    
    @Override
	@SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = "";
        // The layout is inflated through the parent activity's context, so this screen is expected
        // to run with a parent activity.
        View viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.renren_login_web_view, null);
        this.setContentView(viewToLoad);
        // getExtras() must be non-null. A missing "flag" reads as false and a missing "index_jump"
        // as 0, which makes back() skip those branches.
        flag = this.getIntent().getExtras().getBoolean("flag");
        index_jump = this.getIntent().getExtras().getInt("index_jump");
        id = this.getIntent().getExtras().getString("id");
        initView();
        initEvents();
        startWebview();
    }
    

	private void initView()
	{
		renrenLoginWebView = (WebView) findViewById(R.id.renren_login_web_view);
		btnBack = (Button) findViewById(R.id.btnBack);
	}
	
    private void initEvents() 
    {
    	btnBack.setOnClickListener(new View.OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
				back();
			}
		});
	}
    
    
    @SuppressLint("SetJavaScriptEnabled") 
    private void startWebview(){
        WebSettings webSettings = renrenLoginWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        renrenLoginWebView.requestFocus();
        String oAuth2RequestURL = getString(R.string.renren_auth_url);
        renrenLoginWebView.loadUrl(oAuth2RequestURL);
            renrenLoginWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	// Each link and redirect loads inside this same WebView, so the redirect
                	// carrying the token reaches onPageFinished instead of leaving for a browser.
                	view.loadUrl(url);
                    return true;
                }

                @Override
                @SuppressLint("NewApi")
                public void onReceivedSslError(WebView view,
                        SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load, so a page with a bad certificate is
                    // never shown.
                    handler.cancel();
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The token check uses the WebView's current URL rather than the url argument.
                    String currentUrl = renrenLoginWebView.getUrl();
                    // the part from "access_token=" on carries the token and is kept out of the log
                    L.d(TAG, "URL = " + (currentUrl != null && currentUrl.contains("access_token=")
                            ? currentUrl.substring(0, currentUrl.indexOf("access_token="))
                            : currentUrl));
                    if (currentUrl != null) {
	                    String access_token = "", expires_in = "";
	                    if (currentUrl.contains("access_token="))
	                    {
		                    	try {
									// The token runs from 13 characters past "access_token=" up to
									// "&expires_in=", so that marker must follow it. For example,
									// "access_token=ab%7C1&expires_in=600" gives "ab%7C1", which
									// decodes to "ab|1".
									access_token = currentUrl.substring(currentUrl.indexOf("access_token=")+13, currentUrl.indexOf("&expires_in="));
									access_token = URLDecoder.decode(access_token, "utf-8"); 
			                    	
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
		                    L.d(TAG, "access_token received");
	                    }
	                        
	                    if (currentUrl.contains("expires_in="))
	                    {
		                    int end = currentUrl.indexOf("&", currentUrl.indexOf("expires_in="));
		                    // The value runs from 11 characters past "expires_in=" up to the next
		                    // "&" or the end of the URL. For example, "expires_in=600&scope=x"
		                    // gives "600".
		                    expires_in = currentUrl.substring(currentUrl.indexOf("expires_in=")+11, end < 0 ? currentUrl.length() : end);
		                    L.d(TAG, "expires_in = " + expires_in);
	                    }
	                    
	                    // Only a non-empty token saves and leaves. Pages without one, such as the
	                    // login form itself, stay open.
	                    if (access_token.length()!=0)
	                    {
	                    	RenrenUtil renren = new RenrenUtil(RenrenLoginActivity.this);
	                    	renren.saveData(access_token, expires_in);
	                    	back();
	                    }
                    }
                    super.onPageFinished(view, url);
                }
            });
            

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Only the first press (repeat count 0) goes through back(). Auto-repeat events and other
        // keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	back();
        	res = true;
        } else {
        	res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    
    private void back()
    {
    	if (flag)//切换至优惠详情
		{
			Bundle b = new Bundle();
			b.putString("id", id);
			b.putBoolean("flag", true);
			ChangeViewUtil.change(RenrenLoginActivity.this, MarketProductDetailsActivity.class, b);
			flag=false;
		}
		else if (index_jump==1)//切换至限时抢详情
		{
			ChangeViewUtil.change(RenrenLoginActivity.this, ProductDetailsActivity.class);
		}
		else if (index_jump==2)//切换至特权详情
		{
			ChangeViewUtil.change(RenrenLoginActivity.this, PrivilegeDetailsActivity.class);
		}
		else//其它界面：回到打开本页的界面
		{
			ForwardUtil.back(RenrenLoginActivity.this);
		}
    }
}

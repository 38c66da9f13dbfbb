/*
 * Portrait activity without a title bar that loads the URL from AppHelper.getModelTagString into a
 * WebView. JavaScript is on, and a WebAppAPI object is bound under the name "app". Page titles
 * update the custom title bar.
 */
package com.dordevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordevik.helper.AppHelper;
import com.dordevik.myLawyers.R;
import com.dordevik.myLawyers.WebAppAPI;

/**
 * Shows the page whose URL comes in as the Tag, with WebAppAPI exposed to its scripts as "app";
 * the title bar shows the page title.
 */
public class MyWebPageActivity extends Activity {
	private MyTitlebar titlebar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_my_web_page);

		initView();
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	void initView() {
		titlebar = (MyTitlebar) findViewById(R.id.titlebar);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebAppAPI(this), "app");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Called whenever a page reports its title, so the bar follows navigation.
				titlebar.setText(title);
			}
		});
		webView.loadUrl(AppHelper.getModelTagString(this));
	}
}

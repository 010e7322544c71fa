/*
 * Activity that shows a page from its intent's data, together with the static load_url helper that
 * the two other web activities also use.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelvovex.GouJi.vivo.R;

// an in-app page: the URL comes as the intent's data
public class Cocos2dxWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		load_url(this, getIntent().getDataString());
	}
	
	/**
	 * The activity must already have a content view containing R.id.webview; otherwise
	 * findViewById returns null and the next line throws.
	 */
	public static void load_url(Activity activity, String str_url) {
		WebView the_webview = (WebView) activity.findViewById(R.id.webview);
		the_webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		the_webview.setWebViewClient(new WebViewClient());
		the_webview.loadUrl(str_url);
	}
}

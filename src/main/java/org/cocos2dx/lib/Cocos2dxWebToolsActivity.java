/*
 * Shows a web page whose URL is the intent's action string, with a close button that finishes the
 * activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.pelvovex.GouJi.vivo.R;

// the web pay page: the URL comes as the intent's action
public class Cocos2dxWebToolsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_tools_layout);
		Cocos2dxWebView.load_url(this, getIntent().getAction());
		
		// If the layout has no R.id.btn_close, findViewById returns null and this line throws
		// NullPointerException.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

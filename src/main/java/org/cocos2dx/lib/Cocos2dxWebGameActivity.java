/*
 * Opens a web page whose URL is the starting intent's data string.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import cn.pelvovex.GouJi.vivo.R;

// a web game: the URL comes as the intent's data
public class Cocos2dxWebGameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because load_url looks up R.id.webview in this layout.
		setContentView(R.layout.webview_game_layout);
		Cocos2dxWebView.load_url(this, getIntent().getDataString());
	}
}

/*
 * Base activity that every game activity extends: it creates its plugins object, records the first
 * live instance in a static field, and loads channel and app settings from the config.xml asset
 * into static strings. Other code reaches the running activity and these settings through the
 * statics. The on_*_ret methods are empty hooks that subclasses override to receive permission,
 * pay, login, share and image results; onRequestPermissionsResult passes only the request code on
 * to on_permission_ret.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import cn.pelvovex.plugins.BPPlugins;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Cocos2dxActivity extends Activity {
	/**
	 * Holds only the first instance created; only that same instance clears it in onDestroy.
	 */
	public static Cocos2dxActivity mActivity = null;
	
	public static String CHANNEL_APP_ID = "";
	public static String CHANNEL_APP_KEY = "";
	public static String PELVOVEX_APP_ID = "";
	public static String PELVOVEX_CHANNEL_ID = "";
	public static String PELVOVEX_KEYWORD = "";
	public static String PELVOVEX_VERSION = "";
	
	public Cocos2dxHandler mHandler = null;
	public BPPlugins mPlugins = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPlugins = new BPPlugins(this);
		
		// mPlugins is made before this check, so a second instance still gets its own plugins but
		// neither replaces mActivity nor rereads the config.
		if(mActivity != null)
			return;
		
		mActivity = this;
		
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getAssets().open("config.xml")).getElementsByTagName("config");
			
			// Each <config> element's name attribute picks a field and its value attribute is
			// stored there; unknown names are ignored, and a repeated name overwrites the earlier
			// value.
			for (int i = 0; i < list.getLength(); i++) {
				Element the_config = (Element) list.item(i);
				String str_value = the_config.getAttribute("value");
				
				switch (the_config.getAttribute("name")) {
					case "channel_app_id": CHANNEL_APP_ID = str_value; break;
					case "channel_app_key": CHANNEL_APP_KEY = str_value; break;
					case "pelvovex_app_id": PELVOVEX_APP_ID = str_value; break;
					case "pelvovex_channel_id": PELVOVEX_CHANNEL_ID = str_value; break;
					case "pelvovex_keyword": PELVOVEX_KEYWORD = str_value; break;
					case "pelvovex_version": PELVOVEX_VERSION = str_value; break;
					default: break;
				}
			}
		} catch (Exception e) {
			// A missing or malformed config.xml only prints the trace, and the fields keep the
			// values they already held.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mActivity == this)
			mActivity = null;
		
		super.onDestroy();
	}
	
	// the game library is loaded: its view replaces the update screen
	public void init() {
		// Goes through onCreateView so a subclass can supply a different view.
		setContentView(onCreateView());
	}
	
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		on_permission_ret(requestCode);
	}
	
	public void on_permission_ret(int request_code) {
	}
	
	public void on_pay_ret(int type, int code, String message) {
	}
	
	public void on_auth_ret(int code, String open_id, String data) {
	}
	
	public void on_share_ret(int code, String message) {
	}
	
	public void on_create_image_ret(int code, String file_path) {
	}
}

package cn.pelvovex.plugins;

import android.content.Intent;
import android.graphics.Bitmap;

import org.cocos2dx.lib.Cocos2dxActivity;

// Stand-in for the publisher's plugins module (separately versioned): WeChat pay and Alipay, WeChat share and login,
// permission requests. Permissions are asked of Android for real. WeChat and Alipay can't be had here: pay answers
// unpaid and share and login answer "not done", unless a test's own call set otherwise. handle_message passes on an
// answer carried in the intent that brought the app back ("plugins_ret": pay, share, auth or image).
public class BPPlugins {
	public static final int VERSION = 1;
	public static final int REQUEST_PERMISSIONS = 1001;
	
	private static int sCode = 1;
	private static String sMessage = "fail";
	
	private final Cocos2dxActivity mActivity;
	public Bitmap mLastBitmap = null;
	
	public BPPlugins(Cocos2dxActivity activity) {
		mActivity = activity;
	}
	
	// a test's own call: what pay, share and login answer (0 and a message: done)
	public static void setTestAnswer(int code, String message) {
		sCode = code;
		sMessage = message;
	}
	
	public int get_plugins_version() {
		return VERSION;
	}
	
	public void request_permissions(String str_tips, String[] permissions) {
		mActivity.requestPermissions(permissions, REQUEST_PERMISSIONS);
	}
	
	// type 1: WeChat pay, 2: Alipay
	public boolean pay(String str_product_name, String str_orderid, String str_price, int type, int param) {
		mActivity.on_pay_ret(type, sCode, sMessage);
		return true;
	}
	
	public void share(String str_title, String str_message, String str_url, Bitmap bmp, int type) {
		mLastBitmap = bmp;
		mActivity.on_share_ret(sCode, sMessage);
	}
	
	public void share_image(Bitmap bmp, int type) {
		mLastBitmap = bmp;
		mActivity.on_share_ret(sCode, sMessage);
	}
	
	public void auth() {
		mActivity.on_auth_ret(sCode, "", sMessage);
	}
	
	public void handle_message(Intent intent) {
		String str_ret = intent.getStringExtra("plugins_ret");
		if(str_ret == null)
			return;
		
		int code = intent.getIntExtra("code", 1);
		String str_data = intent.getStringExtra("data");
		
		switch (str_ret) {
			case "pay": mActivity.on_pay_ret(intent.getIntExtra("type", 1), code, str_data); break;
			case "share": mActivity.on_share_ret(code, str_data); break;
			case "auth": mActivity.on_auth_ret(code, intent.getStringExtra("open_id"), str_data); break;
			case "image": mActivity.on_create_image_ret(code, str_data); break;
			default: break;
		}
	}
}

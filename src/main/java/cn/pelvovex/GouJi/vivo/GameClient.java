/*
 * Main game activity for the vivo channel. It builds the GL view, asks for the phone-state
 * permission and registers the vivo account callback. Results from the plugin layer and the SDK
 * are turned into native Cocos2dxHelper calls. Login reaches native code as code 0 with a JSON
 * string of uid and token, or as code 1 with "fail". A second launch while an instance already
 * exists is passed to that instance and then closed.
 */
package cn.pelvovex.GouJi.vivo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.umeng.message.PushAgent;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lib.Cocos2dxChannelActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameClient extends Cocos2dxChannelActivity {
	public VivoAccountCallback mAccountCallback = new VivoAccountCallback() {
		@Override
		public void onVivoAccountLogin(String userName, String uid, String authToken) {
			
			// For uid 123 and token abc this gives {"uid":"123","token":"abc"}.
			String str_data = String.format("{\"uid\":\"%s\",\"token\":\"%s\"}", uid,authToken);
			Cocos2dxHelper.nativechannellogincallback(0, str_data);
		}

		@Override
		public void onVivoAccountLogout(int code) {

		}

		@Override
		public void onVivoAccountLoginCancel() {
			Cocos2dxHelper.nativechannellogincallback(1, "fail");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null mActivity means a game activity is already running. The new intent goes to
		// its plugins and is stored on it, and this duplicate finishes without setting up a layout
		// or callbacks.
		if( mActivity != null )
		{
			super.onCreate(savedInstanceState);
			
			mActivity.mPlugins.handle_message(getIntent());
			mActivity.setIntent(getIntent());

		    finish();
		}
		else
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bp_game_layout);
	        
	        // 推送统计打开
	        PushAgent.getInstance(this).onAppStart();	
			
			String[] request_premssions = {
				   Manifest.permission.READ_PHONE_STATE
			};
			mPlugins.request_permissions(null, request_premssions);
			
			VivoUnionSDK.registerAccountCallback(this, mAccountCallback);
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {//需要设置glview的属性这里//
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		mPlugins.handle_message(intent);
		
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void on_permission_ret(int request_code)
	{
		Message msg = new Message();
   	 	// Posts the update message whatever request_code is, so the handler runs its update step
   	 	// once any permission result arrives.
   	 	msg.what = Cocos2dxHandler.HANDLER_UPDATE;
   	 	mHandler.sendMessage(msg);
	}
	
	@Override
	public void on_pay_ret(int type,int code,String message)
	{
		// Type 1 goes to the weixin pay callback. Every other type goes to Alipay, and code is not
		// passed on.
		if(type == 1)
			Cocos2dxHelper.nativeweixinpaycallback(message);
		else
			Cocos2dxHelper.nativealipaycallback(message);
	}
	
	@Override
	public void on_auth_ret(int code,String open_id,String data)
	{
		Cocos2dxHelper.nativewechatlogincallback(code,data);
	}
	
	@Override
	public void on_share_ret(int code,String message)
	{
		Cocos2dxHelper.nativesharewechatcallback(code,message);
	}

	@Override
	public void on_create_image_ret(int code,String file_path) {
		// An empty path is reported as code 1 with an empty string. The incoming code is ignored.
		if(file_path.isEmpty())
			Cocos2dxHelper.nativecreatecustomimagecallback(1,"");
		else 
			Cocos2dxHelper.nativecreatecustomimagecallback(0,file_path);
	}
	
	@Override
	public void onPointerCaptureChanged(boolean hasCapture)
	{
	}
}

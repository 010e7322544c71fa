/*
 * Handles channel requests for the vivo build. It turns a channel_pay message into a signed vivo
 * payment, starts login and exit through the vivo SDK, and updates the download progress views.
 * Payment results come back through mChannelPayCallback and reach native code as the string
 * success or fail. The order fields are stored in inherited static fields before paying, and the
 * other handlers just defer to Cocos2dxHandler.
 */
package org.cocos2dx.lib;

import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelvovex.GouJi.vivo.R;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class Cocos2dxChannelHandler extends Cocos2dxHandler{

	public static String sstr_payment_data = "";
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
	@Override
	public void ali_pay(Message msg)
	{
		super.ali_pay(msg);
	}
	
	@Override
	public void weixin_pay(Message msg)
	{
		super.weixin_pay(msg);
	}
	
	private VivoPayCallback mChannelPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
			// Only code 0 counts as success, and only then is the order reported complete to vivo.
			// Codes -1, -100 and any other code all report fail.
			if(resultCode == 0) 
            {
                Cocos2dxHelper.nativechannelpaycallback("success");
                VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
            }else if(resultCode == -1) 
            {
            	Cocos2dxHelper.nativechannelpaycallback("fail");
            }else if(resultCode == -100) 
            {
            	Cocos2dxHelper.nativechannelpaycallback("fail");
            }else
            {
            	Cocos2dxHelper.nativechannelpaycallback("fail");
            }
        }
    };
    
    @Override
	public void channel_pay(Message msg)
	{
		// msg.obj must be a HashMap with orderid, product_id, product_name, price, userid and
		// param. A missing or non-numeric price, userid or param makes parseInt throw before any
		// payment starts.
		HashMap<String, String> params = (HashMap<String, String>)msg.obj;
		
		sstr_bp_orderid = params.get("orderid");
		sstr_bp_productid = params.get("product_id");
		sstr_bp_productname = params.get("product_name");
		sint_bp_price = Integer.parseInt(params.get("price"));
		sint_bp_userid = Integer.parseInt(params.get("userid"));
		sint_bp_param = Integer.parseInt(params.get("param"));
		
		// The signed map holds the same values passed to the builder below, so the signature
		// covers what is sent. Changing a field means changing it in both places.
		HashMap<String, String> unit = new HashMap<>();
		unit.put("appId",Cocos2dxActivity.CHANNEL_APP_ID);
		unit.put("cpOrderNumber",sstr_bp_orderid);
		unit.put("extInfo","studio");
		unit.put("notifyUrl","http://pay.example/back/vivopay.aspx");
		// The amount string is the price followed by two zeros, so a price of 6 becomes "600".
		unit.put("orderAmount",String.valueOf(sint_bp_price)+"00");
		unit.put("productDesc",sstr_bp_productname);
		unit.put("productName",sstr_bp_productname);
		String str_sign = VivoSignUtils.getVivoSign(unit,Cocos2dxActivity.CHANNEL_APP_KEY);
		
		VivoPayInfo the_pay_data = new VivoPayInfo.Builder()
                .setAppId(Cocos2dxActivity.CHANNEL_APP_ID)
                .setCpOrderNo(sstr_bp_orderid)
                .setExtInfo("studio")
                .setNotifyUrl("http://pay.example/back/vivopay.aspx")
                .setOrderAmount(String.valueOf(sint_bp_price)+"00")
                .setProductDesc(sstr_bp_productname)
                .setProductName(sstr_bp_productname)
                .setVivoSignature(str_sign)
                .setExtUid("")
                .build();
		
		// The result arrives later in mChannelPayCallback.
		VivoUnionSDK.payV2(Cocos2dxActivity.mActivity, the_pay_data, mChannelPayCallback);
	}
	
	@Override
	public void channel_init(Message msg)
	{
	}
	
	@Override
	public void channel_login(Message msg)
	{
		VivoUnionSDK.login(Cocos2dxActivity.mActivity);
	}
	
	@Override
	public void channel_logout(Message msg)
	{
		 // Confirming exit reports code 0 with ok to native code. Cancelling reports nothing.
		 VivoUnionSDK.exit(Cocos2dxActivity.mActivity, new VivoExitCallback() {
	            @Override
	            public void onExitConfirm() {
	            	Cocos2dxHelper.nativechannellogoutcallback(0,"ok");
	            }

	            @Override
	            public void onExitCancel() {
	            }
	     });
	}
	
	@Override
	public void so_update_progress(Message msg) {
		// msg.arg1 is the progress value and msg.obj is the label text. Each view is updated only
		// if the current activity's layout contains it.
		if(Cocos2dxActivity.mActivity != null)
		{
			ProgressBar the_progressbar = Cocos2dxActivity.mActivity.findViewById(R.id.bp_download_progress);
			if(the_progressbar != null)
				the_progressbar.setProgress(msg.arg1);
			
			TextView the_textview = Cocos2dxActivity.mActivity.findViewById(R.id.bp_download_text);
			if(the_textview != null)
				the_textview.setText((String)msg.obj);
		}
	}
}

package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the vivo Union SDK (vivo's sign-in and billing service), which can't be had here: the called members only.
// Login answers "cancelled" and pay answers unpaid, unless a test's own call set an account or paid; exit confirms.
public class VivoUnionSDK {
	public static String sAppId = null;
	public static VivoPayInfo sLastPayInfo = null;
	public static final List<OrderResultInfo> sCompletedOrders = new ArrayList<>();
	
	private static String[] sAccount = null;
	private static boolean sPaid = false;
	private static VivoAccountCallback sAccountCallback = null;
	
	// a test's own calls: the account that login gives (null: none), and whether pay is paid
	public static void setTestAccount(String userName, String uid, String authToken) {
		sAccount = userName == null ? null : new String[] { userName, uid, authToken };
	}
	
	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}
	
	public static void initSdk(Context context, String appId, boolean debug) {
		sAppId = appId;
	}
	
	public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
		sAccountCallback = callback;
	}
	
	/**
	 * Calls the registered callback at once, on the calling thread, and shows no screen. vivo's
	 * login opens its own sign-in screen and answers when the player is done.
	 */
	public static void login(Activity activity) {
		if(sAccount != null)
			sAccountCallback.onVivoAccountLogin(sAccount[0], sAccount[1], sAccount[2]);
		else
			sAccountCallback.onVivoAccountLoginCancel();
	}
	
	public static void exit(Activity activity, VivoExitCallback callback) {
		callback.onExitConfirm();
	}
	
	public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
		sLastPayInfo = payInfo;
		callback.onVivoPayResult(sPaid ? 0 : -1, new OrderResultInfo(payInfo.getCpOrderNo()));
	}
	
	public static void sendCompleteOrderNotification(OrderResultInfo orderResultInfo) {
		sCompletedOrders.add(orderResultInfo);
	}
}

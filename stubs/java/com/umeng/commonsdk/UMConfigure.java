package com.umeng.commonsdk;

import android.content.Context;

// Stand-in for Umeng (analytics and push service), which can't be had here: keeps what it is given; with no push
// server to reach, registering answers failure.
public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;
	
	public static String sAppKey = null;
	public static String sChannel = null;
	public static String sPushSecret = null;
	
	/**
	 * Only stores its arguments and ignores deviceType; Umeng's init also starts its SDK.
	 */
	public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
		sAppKey = appkey;
		sChannel = channel;
		sPushSecret = pushSecret;
	}
}

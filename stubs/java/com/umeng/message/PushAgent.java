package com.umeng.message;

import android.content.Context;

// Stand-in for Umeng (analytics and push service), which can't be had here: keeps what it is given; with no push
// server to reach, registering answers failure.
public class PushAgent {
	private static PushAgent sInstance = null;
	
	private final Context mContext;
	public boolean mNotificationOnForeground = true;
	public int mNotificationPlaySound = 1;
	public boolean mAppStarted = false;
	public String mAlias = null;
	public String mAliasType = null;
	
	private PushAgent(Context context) {
		mContext = context;
	}
	
	// one agent an application
	public static synchronized PushAgent getInstance(Context context) {
		if(sInstance == null || sInstance.mContext != context.getApplicationContext())
			sInstance = new PushAgent(context.getApplicationContext());
		return sInstance;
	}
	
	public void setNotificaitonOnForeground(boolean show) {
		mNotificationOnForeground = show;
	}
	
	public void setNotificationPlaySound(int mode) {
		mNotificationPlaySound = mode;
	}
	
	/**
	 * Always answers onFailure at once, on the calling thread. Umeng's register reaches its push
	 * server and answers later, with onSuccess and a device token when registering works.
	 */
	public void register(IUmengRegisterCallback callback) {
		callback.onFailure("-1", "no push server");
	}
	
	public void onAppStart() {
		mAppStarted = true;
	}
	
	public void setAlias(String alias, String type, UTrack.ICallBack callback) {
		mAlias = alias;
		mAliasType = type;
		callback.onMessage(false, "no push server");
	}
}

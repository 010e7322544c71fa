package com.umeng.message;

// Stand-in for Umeng (analytics and push service), which can't be had here: keeps what it is given; with no push
// server to reach, registering answers failure.
public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);
	
	void onFailure(String s, String s1);
}

package com.vivo.unionsdk.open;

// Stand-in for the vivo Union SDK (vivo's sign-in and billing service), which can't be had here: the called members only.
public interface VivoAccountCallback {
	void onVivoAccountLogin(String userName, String uid, String authToken);
	
	void onVivoAccountLogout(int code);
	
	void onVivoAccountLoginCancel();
}

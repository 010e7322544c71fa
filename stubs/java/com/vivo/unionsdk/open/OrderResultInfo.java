package com.vivo.unionsdk.open;

// Stand-in for the vivo Union SDK (vivo's sign-in and billing service), which can't be had here: the called members only.
public class OrderResultInfo {
	private final String mCpOrderNumber;
	
	public OrderResultInfo(String cpOrderNumber) {
		mCpOrderNumber = cpOrderNumber;
	}
	
	public String getCpOrderNumber() {
		return mCpOrderNumber;
	}
}

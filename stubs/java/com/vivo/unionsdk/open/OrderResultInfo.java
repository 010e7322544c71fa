package com.vivo.unionsdk.open;

// Stand-in for the vivo Union SDK (vivo's sign-in and billing service), which can't be had here: the called members only.
public class OrderResultInfo {
	private final String mCpOrderNumber;
	private final String mProductPrice;
	
	public OrderResultInfo(String cpOrderNumber, String productPrice) {
		mCpOrderNumber = cpOrderNumber;
		mProductPrice = productPrice;
	}
	
	public String getCpOrderNumber() {
		return mCpOrderNumber;
	}
	
	public String getProductPrice() {
		return mProductPrice;
	}
}

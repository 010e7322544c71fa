package com.vivo.unionsdk.open;

// Stand-in for the vivo Union SDK (vivo's sign-in and billing service), which can't be had here: the called members only.
public class VivoPayInfo {
	private String mAppId, mCpOrderNo, mExtInfo, mNotifyUrl, mOrderAmount, mProductDesc, mProductName, mVivoSignature, mExtUid;
	
	public String getCpOrderNo() { return mCpOrderNo; }
	public String getOrderAmount() { return mOrderAmount; }
	public String getVivoSignature() { return mVivoSignature; }
	
	public static class Builder {
		private final VivoPayInfo mInfo = new VivoPayInfo();
		
		public Builder setAppId(String value) { mInfo.mAppId = value; return this; }
		public Builder setCpOrderNo(String value) { mInfo.mCpOrderNo = value; return this; }
		public Builder setExtInfo(String value) { mInfo.mExtInfo = value; return this; }
		public Builder setNotifyUrl(String value) { mInfo.mNotifyUrl = value; return this; }
		public Builder setOrderAmount(String value) { mInfo.mOrderAmount = value; return this; }
		public Builder setProductDesc(String value) { mInfo.mProductDesc = value; return this; }
		public Builder setProductName(String value) { mInfo.mProductName = value; return this; }
		public Builder setVivoSignature(String value) { mInfo.mVivoSignature = value; return this; }
		public Builder setExtUid(String value) { mInfo.mExtUid = value; return this; }
		
		public VivoPayInfo build() {
			return mInfo;
		}
	}
}

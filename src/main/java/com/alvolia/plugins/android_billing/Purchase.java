package com.alvolia.plugins.android_billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase of an in-app product, read from the JSON purchase data that the store signed.
 */
class Purchase {
	final String mSku;
	final String mDeveloperPayload;
	final String mToken;
	private final String mOriginalJson;
	
	Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject purchase = new JSONObject(jsonPurchaseInfo);
		this.mSku = purchase.optString("productId");
		this.mDeveloperPayload = purchase.optString("developerPayload");
		this.mToken = purchase.optString("purchaseToken");
		this.mOriginalJson = jsonPurchaseInfo;
	}
	
	String getSku() {
		return this.mSku;
	}
	
	@Override
	public String toString() {
		return "Purchase: " + this.mOriginalJson;
	}
}

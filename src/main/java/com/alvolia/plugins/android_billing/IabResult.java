package com.alvolia.plugins.android_billing;

/**
 * The outcome of a billing operation: a response code of the billing service (0 is success) or
 * one of IabHelper's own negative codes, with a message for the log.
 */
class IabResult {
	private final int mResponse;
	private final String mMessage;
	
	IabResult(int response, String message) {
		this.mResponse = response;
		this.mMessage = message;
	}
	
	int getResponse() {
		return this.mResponse;
	}
	
	String getMessage() {
		return this.mMessage;
	}
	
	boolean isSuccess() {
		return this.mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	boolean isFailure() {
		return !isSuccess();
	}
	
	@Override
	public String toString() {
		return "IabResult: " + this.mMessage + " (response " + this.mResponse + ")";
	}
}

/*
 * Forwards the results of Tapjoy point queries, spends and awards to one Unity object. Every
 * success sends the new point total as a decimal string, and every failure sends the error text.
 * The currency name is dropped, so Unity cannot tell which operation answered.
 */
package com.alvolia.plugin.tapjoy;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TJUpdatePointsHelper extends UnityNotifierObject implements TapjoyNotifier, TapjoyAwardPointsNotifier, TapjoySpendPointsNotifier{

	public TJUpdatePointsHelper(String cbObjName) {
		super(cbObjName);
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		notifySuccess(Integer.toString(pointTotal));
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		notifyFailed(error);
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		notifySuccess(Integer.toString(pointTotal));
	}

	@Override
	public void getAwardPointsResponseFailed(String error) {
		notifyFailed(error);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		notifySuccess(Integer.toString(pointTotal));
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		notifyFailed(error);
	}

}

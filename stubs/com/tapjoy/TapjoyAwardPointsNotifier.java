// Stand-in for the Tapjoy SDK's TapjoyAwardPointsNotifier: the callbacks the project implements.
package com.tapjoy;

public interface TapjoyAwardPointsNotifier
{
	void getAwardPointsResponse(String currencyName, int pointTotal);
	void getAwardPointsResponseFailed(String error);
}

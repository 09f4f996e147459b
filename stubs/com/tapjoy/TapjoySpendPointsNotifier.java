// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: the callbacks the project implements.
package com.tapjoy;

public interface TapjoySpendPointsNotifier
{
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}

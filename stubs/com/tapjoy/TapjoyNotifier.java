// Stand-in for the Tapjoy SDK's TapjoyNotifier: the callbacks the project implements.
package com.tapjoy;

public interface TapjoyNotifier
{
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}

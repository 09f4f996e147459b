// Stand-in for the Tapjoy SDK's TapjoyVideoNotifier: the callbacks the project implements.
package com.tapjoy;

public interface TapjoyVideoNotifier
{
	void videoReady();
	void videoError(int statusCode);
	void videoComplete();
}

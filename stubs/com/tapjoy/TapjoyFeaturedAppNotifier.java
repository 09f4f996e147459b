// Stand-in for the Tapjoy SDK's TapjoyFeaturedAppNotifier: the callbacks the project implements.
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier
{
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);
	void getFeaturedAppResponseFailed(String error);
}

/*
 * Reports a featured-app request to a named Unity object: a response is stored and signalled as
 * success with an empty string, and a failure clears the stored object and forwards the error
 * text.
 */
package com.alvolia.plugin.tapjoy;

import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

public class TJFeaturedAppHelper extends UnityNotifierObject implements  TapjoyFeaturedAppNotifier {

	private TapjoyFeaturedAppObject mFeaturedAppObject;

	public TJFeaturedAppHelper(String cbObjName) {
		super(cbObjName);
	}

	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		mFeaturedAppObject = featuredAppObject;
		notifySuccess("");
	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {
		mFeaturedAppObject = null;
		notifyFailed(error);
	}
}

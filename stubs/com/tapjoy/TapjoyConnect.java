// Stand-in for the Tapjoy SDK's TapjoyConnect (the SDK and its servers are not to be had): one
// connection per requestTapjoyConnect, kept in memory. It holds a points balance, answers a
// featured app until it has been shown the set number of times, has video ready at once and
// gives display ads as a plain solid View of the asked size. Offers, the full-screen ad and
// paid-app actions are only logged through TapjoyLog. Every answer is given at once.
package com.tapjoy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TapjoyConnect
{
	private static final String TAG = "TapjoyConnect";
	private static final String CURRENCY_NAME = "Points";
	private static TapjoyConnect sInstance;

	private int mPointTotal = 0;
	private int mFeaturedAppDisplayCount = 0;
	private int mFeaturedAppShownCount = 0;
	private String mDisplayAdSize = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50;

	public static void requestTapjoyConnect(Context context, String appID, String secretKey)
	{
		sInstance = new TapjoyConnect();
		TapjoyLog.i(TAG, "Connected as " + appID);
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sInstance;
	}

	public void initVideoAd(TapjoyVideoNotifier notifier)
	{
		notifier.videoReady();
	}

	public void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints(CURRENCY_NAME, mPointTotal);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
	{
		if (amount > mPointTotal)
		{
			notifier.getSpendPointsResponseFailed("Balance of " + mPointTotal + " is too low to spend " + amount);
			return;
		}
		mPointTotal -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, mPointTotal);
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier)
	{
		mPointTotal += amount;
		notifier.getAwardPointsResponse(CURRENCY_NAME, mPointTotal);
	}

	public void setFeaturedAppDisplayCount(int count)
	{
		mFeaturedAppDisplayCount = count;
	}

	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier)
	{
		if (mFeaturedAppShownCount < mFeaturedAppDisplayCount)
			notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
		else
			notifier.getFeaturedAppResponseFailed("Featured app already shown " + mFeaturedAppShownCount + " times");
	}

	public void showFeaturedAppFullScreenAd()
	{
		mFeaturedAppShownCount++;
		TapjoyLog.i(TAG, "Showing featured app full-screen ad");
	}

	public void showOffers()
	{
		TapjoyLog.i(TAG, "Showing offers");
	}

	public void enablePaidAppWithActionID(String paidAppPayPerActionID)
	{
		TapjoyLog.i(TAG, "Paid app enabled with action " + paidAppPayPerActionID);
	}

	public void actionComplete(String actionID)
	{
		TapjoyLog.i(TAG, "Action complete: " + actionID);
	}

	public void setDisplayAdSize(String size)
	{
		mDisplayAdSize = size;
	}

	public void getDisplayAd(Context context, TapjoyDisplayAdNotifier notifier)
	{
		String[] size = mDisplayAdSize.split("x");
		View adView = new View(context);
		adView.setBackgroundColor(0xFF2E7D32);
		adView.setLayoutParams(new ViewGroup.LayoutParams(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
		notifier.getDisplayAdResponse(adView);
	}
}

/*
 * Static entry points for driving Tapjoy from Unity. Init posts the connect request to the
 * activity's UI thread and sets initProcessCompleted there once the connect instance is stored
 * and, if requested, video ads are set up. Every other call except EnableLogging and
 * IsInitCompleted checks that flag and only logs and returns while it is false, so calls made
 * right after Init can be dropped. Point and featured-app requests each create a fresh helper
 * bound to the given Unity object name, which receives the asynchronous result.
 */
package com.alvolia.plugin.tapjoy;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

public class TapjoyFacade {
	private static TapjoyConnect mConnectInstance;
	private static TJFeaturedAppHelper mFeaturedAppHelper;
	private static TJUpdatePointsHelper mUpdatePointsHelper;
	private static TJVideoAdHelper mVideoAdHelper;
	private static Activity mActivity;
	
	/**
	 * Volatile because it is written on the UI thread and read on whatever thread calls the
	 * facade.
	 */
	private static volatile boolean initProcessCompleted = false;
	
	public static boolean IsInitCompleted() {
		return initProcessCompleted;
	}

	public static void Init(final Activity currentActivity, final String appID, final String appKey, final boolean enableVideoAds){
		mActivity = currentActivity;
		// Init returns before this runs; poll IsInitCompleted to learn when the other calls will
		// take effect.
		currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
		        TapjoyConnect.requestTapjoyConnect(currentActivity, appID, appKey);
		        
		        // Store the instance
		        mConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
		        
		        if (enableVideoAds) {
			        // Initialize mVideoAdHelper if videoAdEnabled
			        mVideoAdHelper = new TJVideoAdHelper();
			        mConnectInstance.initVideoAd(mVideoAdHelper);
		        }
		        
		        // Set last so that once it reads true, mConnectInstance and any video helper are
		        // already assigned.
		        initProcessCompleted = true;
            }
        });
	}
	
	// Enable paid app
	public static void EnablePaidAppWithActionID(String paidAppPayPerActionID){
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		// Runs on the caller's thread, not the UI thread, as do the other calls after the flag
		// check.
		mConnectInstance.enablePaidAppWithActionID(paidAppPayPerActionID); 
	}
	
	// Action complete
	public static void ActionComplete(String actionID){
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		mConnectInstance.actionComplete(actionID); 
	}
	
	public static void EnableLogging(boolean enable) {
		TapjoyLog.enableLogging(enable);
	}
	
	public static void ShowOffers() {
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		
		mConnectInstance.showOffers(); 
	}
	
	public static void RequestGetTapPoints(String cbObjName) {
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		// The field keeps only the newest helper, each one bound to this call's cbObjName.
		mUpdatePointsHelper = new TJUpdatePointsHelper(cbObjName);
		mConnectInstance.getTapPoints(mUpdatePointsHelper); 
	}
	
	public static void RequestSpendTapPoints(int amount, String cbObjName) {
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		mUpdatePointsHelper = new TJUpdatePointsHelper(cbObjName);
		mConnectInstance.spendTapPoints(amount, mUpdatePointsHelper);
	}
	
	public static void RequestAwardTapPoints(int amount, String cbObjName) {
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		mUpdatePointsHelper = new TJUpdatePointsHelper(cbObjName);
		mConnectInstance.awardTapPoints(amount, mUpdatePointsHelper);
	}
	
	// FeaturedApps
	public static void RequestFeaturedApp(int maxDisplayCount, String cbObjName) {
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		mFeaturedAppHelper = new TJFeaturedAppHelper(cbObjName);
		// Set display count
		mConnectInstance.setFeaturedAppDisplayCount(maxDisplayCount);
		 
		mConnectInstance.getFeaturedApp(mFeaturedAppHelper); 
	}
	
	public static void ShowFeaturedAppFullScreenAd() {
		if(!initProcessCompleted)
		{
			Log.d("TapjoyFacade", "Init process not completed yet, ignoring for now");
			return;
		}
		
		mConnectInstance.showFeaturedAppFullScreenAd(); 
	}
}

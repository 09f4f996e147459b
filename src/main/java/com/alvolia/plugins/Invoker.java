/*
 * Unity activity that collects a few device facts at start-up and runs two ad networks, AdWhirl
 * rotation and TapJoy banners, for the game. onCreate stores the instance in a static field so
 * plugin code can reach it through getInvoker, then caches the locale country, the first Google
 * account's user name and the installer package. adWhirlInit builds the rotating AdWhirl layout,
 * and tapJoyInit connects TapJoy, hands a message handler to TapjoyConnectHandler and adds a
 * full-screen overlay for banners. That handler's messages post showTapjoyBannerInUI, which gives
 * the banner to AdWhirl when adWhirlInit has run and otherwise shows it in the overlay.
 */
package com.alvolia.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.alvolia.plugins.android_billing.StoreManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdSize;
import com.unity3d.player.UnityPlayerActivity;

import java.util.LinkedList;
import java.util.List;

public class Invoker extends UnityPlayerActivity implements AdWhirlLayout.AdWhirlInterface
{
	/**
	 * Set in onCreate, so getInvoker returns null until the activity has been created.
	 */
	private static Invoker sInvoker;
	
	public static Invoker getInvoker()
	{
		return sInvoker;
	}
		
	
	private String m_userName;
	private String m_localeCountryCode;
	private String m_installationSource;
	
	// AdWhirl members
	private AdWhirlLayoutEx m_adWhirlLayout = null; 
	private String m_ADWHIRL_KEY;
	
	/**
	 * Created at the end of onCreate on the main thread, so getHandler returns null before that
	 * and afterwards posts to the main looper.
	 */
	private Handler m_handler;
	
	public Handler getHandler()
	{
		return m_handler;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    sInvoker = this;
	    
	    // Three-letter ISO country of the current configuration locale, for example "USA" for a
	    // United States locale.
	    m_localeCountryCode = getApplicationContext().getResources().getConfiguration().locale.getISO3Country();
	    
    	m_userName = findUserName();
    	
    	m_installationSource = findInstallationSource();
    	
    	hasAccountName("fat");	    	
    	
    	m_handler = new Handler();
    	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The store's purchase screen answers here.
		if (!StoreManager.DispatchActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
    // Unity
    
	private String findUserName()
	{
		// Stays null when the device has no Google account.
		String userName = null;
		
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

	    for (Account account : accounts) 
	    {
	        possibleEmails.add(account.name);
	    }

	    // Only the first Google account is used.
	    if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) 
	    {
	        String email = possibleEmails.get(0);
	        // Splitting on "@" keeps the text before the first "@", and a name with no "@" is
	        // returned whole.
	        String[] parts = email.split("@");

	        if (parts.length > 0 && parts[0] != null)
	            userName = parts[0];
	    }
        
	    return userName;
	}
	
	/**
	 * Returns true if any Google account's part before "@" equals name exactly, with case counted;
	 * the loop stops at the first match.
	 */
	public boolean hasAccountName(String name)
	{
		boolean hasAccountName = false;
		
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

	    for (Account account : accounts) 
	    {
	        possibleEmails.add(account.name);
	    }

	    if (!possibleEmails.isEmpty()) 
	    {
	    	for(int i = 0; i<possibleEmails.size(); ++i)
	    	{
	    		if( possibleEmails.get(i)!= null)
	    		{
			        String email = possibleEmails.get(i);
			        String[] parts = email.split("@");
			
			        if (parts.length > 0 && parts[0] != null)
			        {
			        	if (parts[0].equals(name))
			        	{
			        		hasAccountName = true;
			        		break;
			        	}
			        }
	    		}	
	    	}
	    }
        
	    return hasAccountName;		
	}
	
	
	
	
	
	private String findInstallationSource()
	{
		PackageManager packageManager = getApplicationContext().getPackageManager();
		String packageName = getApplicationContext().getPackageName();
		
		String installerPackageName = packageManager.getInstallerPackageName(packageName);

		// A null installer is replaced with an empty string so getInstallationSource never returns
		// null.
		if (installerPackageName == null) 
			installerPackageName = "";
		
		return installerPackageName;
	
	}
	
	public String getUserName()
	{
		return m_userName;
	}
	
	public String getLocaleCountryCode()
	{
		return m_localeCountryCode;
	}
	
	public String getInstallationSource()
	{
		return m_installationSource;
	}
	
	// AdWhirl
	public void adWhirlGeneric()
	{
		Log.e( "AdWhirl SDK", "In adWhirlGeneric()");
	}  
	
	public void adWhirlInit(String adwhirlKey, int location, int format)
	{
		m_ADWHIRL_KEY = adwhirlKey;
		
		// Time between checks for Ad rotation. (ms).
		AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5); // 5 Mins
		// Disable AdWhirl test mode
		AdWhirlTargeting.setTestMode(false);
		// Create our Layout
		m_adWhirlLayout = new AdWhirlLayoutEx( this, m_ADWHIRL_KEY, location, format );
		
		
		// Listener for Ad success or failure
		m_adWhirlLayout.setAdWhirlInterface (this);
	}
	
	public AdWhirlLayoutEx getAdWhirlLayout()
	{
		return m_adWhirlLayout;
	}
	
	// TapJoy
	private TapjoyConnectHandler m_tapjoyConnectHandler = null; 
	
	public TapjoyConnectHandler getTapjoyConnectHandler()
	{
		return m_tapjoyConnectHandler;
	}
	
	private String m_TAPJOY_APP_ID;
	private String m_TAPJOY_APP_SECRET_KEY;
	
	/**
	 * Overlay for TapJoy banners when AdWhirl is not in use; isVisible records whether the banner
	 * is meant to be shown, apart from the View's own visibility, so fades run only on a change.
	 */
	private class BannerLayout extends LinearLayout
	{
		boolean isVisible = false;
		
		BannerLayout(Context context)
		{
			super(context);
		}
		
		void setVisible(boolean visible)
		{
			isVisible = visible; 
		}
		
		boolean isVisible()
		{
			return isVisible;
		}
		
		@Override
		// While the banner is hidden, touches are intercepted so they never reach the banner view.
		public boolean onInterceptTouchEvent(MotionEvent ev)
		{ 
			if(isVisible)
				return super.onInterceptTouchEvent(ev);
			else
				return true;
		}
	}
	
	public void tapJoyInit(String tapjoyAppID, String tapjoyAppSecretKey)
	{
		m_TAPJOY_APP_ID = tapjoyAppID;
		m_TAPJOY_APP_SECRET_KEY = tapjoyAppSecretKey;
		
		// Local final constants so they can serve as switch case labels.
		final int TAPJOY_BANNER_REQUEST_SUCCESS = 0;
		final int TAPJOY_BANNER_REQUEST_FAILURE = 1;
		
		// Created with no looper argument, so messages run on the looper of the thread that calls
		// tapJoyInit.
		Handler handler = new Handler()
		{
	        public void handleMessage(Message msg)
	        {
	            switch(msg.what)
	            {
	                case TAPJOY_BANNER_REQUEST_SUCCESS:
	                    if(m_adWhirlLayout != null){
	                    	post(mUpdateTapjoyBannerRunnable);
	                    	Log.i("AlvoLia_Invoker","Tapjoy banner request success. Will rotate to banner.");
	                    	// Resetting the rollover and rotating again lets AdWhirl show the
	                    	// TapJoy banner just posted.
	                    	m_adWhirlLayout.adWhirlManager.resetRollover();
	                    	m_adWhirlLayout.rotateThreadedDelayed();
	                    }
	                    break;
	                    
	                case TAPJOY_BANNER_REQUEST_FAILURE:
	                    if(m_adWhirlLayout != null){
	                    	Log.w("AlvoLia_Invoker","Tapjoy banner request failed. Rollover to next Ad.");
	                    	// Makes AdWhirl move on to its next ad network instead of waiting on
	                    	// TapJoy.
	                    	m_adWhirlLayout.rollover();
	                    }
	                    break;
	                    
	                // Message 2 shows the current banner without touching AdWhirl's rotation.
	                case 2:
	                {
                    	post(mUpdateTapjoyBannerRunnable);
                    	break;
	                }
	                case 3:
	                    // Message 3 drops the banner view from the overlay and marks the overlay
	                    // hidden.
	                    if(m_tapjoyBannerView != null)
	                    {
	                    	m_tapjoyBannerLayout.removeView(m_tapjoyBannerView);
		                    m_tapjoyBannerView = null;
	                    }
	                    m_tapjoyBannerLayout.setVisible(false);
	                    m_tapjoyBannerLayout.setVisibility(View.INVISIBLE);
	                    break;
	                case 4:
	                {
	                	// Message 4 fades the overlay out only when it is flagged visible, so
	                	// repeated messages do not replay the fade.
	                	if(m_tapjoyBannerLayout.isVisible())
	                	{
		                	m_tapjoyBannerLayout.setVisibility(View.INVISIBLE);
		                	AlphaAnimation alphaOutAnim = new AlphaAnimation(1.0f, 0.f);
		                	alphaOutAnim.setDuration(400);
		                	alphaOutAnim.setFillAfter(true);
		                	alphaOutAnim.setInterpolator(new AccelerateInterpolator());
		                    
		                    m_tapjoyBannerLayout.startAnimation(alphaOutAnim);
	                	}
	                	m_tapjoyBannerLayout.setVisible(false);
	                	break;
	                }
	                default:
	                    break;
	            }
	        }
	    };
    	
	    // The connect request goes first so TapjoyConnectHandler is built against a started TapJoy
	    // session.
	    TapjoyConnect.requestTapjoyConnect(this, m_TAPJOY_APP_ID, m_TAPJOY_APP_SECRET_KEY);
		m_tapjoyConnectHandler = new TapjoyConnectHandler(this, handler);
		m_tapjoyConnectHandler.initVideoAd();
		m_tapjoyConnectHandler.setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);
		
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();	
		
		m_tapjoyBannerLayout = new BannerLayout(this);
		// The overlay covers the whole screen and is added over Unity's view; its top-left padding
		// later places the banner.
		m_tapjoyBannerLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        getWindow().addContentView(m_tapjoyBannerLayout, new ViewGroup.LayoutParams(screenWidth,screenHeight));
	}
	
	private void showTapjoyBannerInUI()
	{
		if(m_adWhirlLayout != null)
        {
		// The previous banner is hidden before the new view replaces it in the field.
		if (m_tapjoyBannerView != null) 
		{
			m_tapjoyBannerView.setVisibility(View.GONE);
		}
			
		m_tapjoyBannerView = m_tapjoyConnectHandler.getBannerAdView();
		
		if(m_tapjoyBannerView == null)
		{
			Log.w("AlvoLia_Invoker","tapjoyBannerView is null. Ignoring addView().");
			// With no banner view, AdWhirl rolls over to its next network.
			m_adWhirlLayout.rollover();
		}
		else
		{
			m_tapjoyBannerView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			// The wrapper's padding offsets the banner by the x and y that TapjoyConnectHandler
			// reports.
			LinearLayout linearLayout = new LinearLayout( this );
			
			linearLayout.setPadding(m_tapjoyConnectHandler.getBannerX(),m_tapjoyConnectHandler.getBannerY() , 0, 0);
			
			linearLayout.addView(m_tapjoyBannerView);
		
			// Posted to AdWhirl's own handler so AdWhirl places the view in its rotation on its
			// thread.
			m_adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(m_adWhirlLayout, linearLayout ));
		}
        }
		else
		{
			if(m_tapjoyBannerView != null){
	        	// The old view is removed before a new one is added, so the overlay holds at most
	        	// one banner.
	        	m_tapjoyBannerLayout.removeView(m_tapjoyBannerView);
	        }
	        
	        m_tapjoyBannerView = m_tapjoyConnectHandler.getBannerAdView();
	        
	        if(m_tapjoyBannerView == null)
				Log.w("AlvoLia_Invoker","tapjoyBannerView is null. Ignoring addView().");
	        else
	        {
		        // Fades in over 400 ms only when the overlay was hidden; setFillAfter keeps full
		        // opacity after the fade ends.
		        if(!m_tapjoyBannerLayout.isVisible())
		        {
			        m_tapjoyBannerLayout.setVisibility(View.VISIBLE);
		        	AlphaAnimation alphaInAnim = new AlphaAnimation(0.f, 1.0f);
		        	alphaInAnim.setDuration(400);
		        	alphaInAnim.setFillAfter(true);
		        	alphaInAnim.setInterpolator(new AccelerateInterpolator());
		        	m_tapjoyBannerLayout.startAnimation(alphaInAnim);
		        }
		        m_tapjoyBannerLayout.setVisible(true);
		        
		        // Sized to the width and height TapjoyConnectHandler wants rather than filling the
		        // overlay.
		        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams
		        (
		        	m_tapjoyConnectHandler.getBannerDesiredWidth(), 
		        	m_tapjoyConnectHandler.getBannerDesiredHeight()
		        );
		        	
		        m_tapjoyBannerView.setLayoutParams(layout);
		        
		        m_tapjoyBannerLayout.setPadding(m_tapjoyConnectHandler.getBannerX(), m_tapjoyConnectHandler.getBannerY(), 0, 0);
		        
		        m_tapjoyBannerLayout.addView(m_tapjoyBannerView);
	        }
		}
		
	}
	
	public void tapjoyBanner()
	{
		if(m_tapjoyConnectHandler != null)
		{
			m_tapjoyConnectHandler.setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);
			m_tapjoyConnectHandler.getDisplayAd();
		}
	    else
	    {
		    Log.w("AlvoLia_Invoker","Calling tapjoyBanner() - TapjoyConnectHandler was not initialized. Ignoring call.");
		    // Without TapJoy set up, AdWhirl is told to roll over so rotation does not stall on
		    // this network.
		    if(m_adWhirlLayout != null)
		    	m_adWhirlLayout.rollover();
	    }
	}
	
	private BannerLayout m_tapjoyBannerLayout;
    private View m_tapjoyBannerView;
    /**
     * Posted by the TapJoy message handler so the banner is shown on that handler's thread.
     */
    private final Runnable mUpdateTapjoyBannerRunnable = new Runnable() 
    {
        public void run() 
        {
        	showTapjoyBannerInUI();
        }
    };
	

}

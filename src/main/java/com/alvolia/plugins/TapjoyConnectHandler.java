package com.alvolia.plugins;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.alvolia.plugin.tapjoy.TJVideoAdHelper;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;

/**
 * Asks Tapjoy for display ads on Invoker's behalf and tells Invoker through its handler: 0 a
 * banner arrived, 1 the request failed. Unity places and shows the banner with showBanner (2),
 * removes it with removeBanner (3) and fades it out with fadeOutBanner (4).
 */
public class TapjoyConnectHandler implements TapjoyDisplayAdNotifier
{
	private final Invoker m_invoker;
	private final Handler m_handler;
	
	private View m_bannerAdView;
	private int m_bannerX;
	private int m_bannerY;
	private int m_bannerDesiredWidth;
	private int m_bannerDesiredHeight;
	
	public TapjoyConnectHandler(Invoker invoker, Handler handler)
	{
		m_invoker = invoker;
		m_handler = handler;
	}
	
	public void initVideoAd()
	{
		TapjoyConnect.getTapjoyConnectInstance().initVideoAd(new TJVideoAdHelper());
	}
	
	public void setBannerAdSize(String size)
	{
		TapjoyConnect.getTapjoyConnectInstance().setDisplayAdSize(size);
	}
	
	public void getDisplayAd()
	{
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(m_invoker, this);
	}
	
	@Override
	public void getDisplayAdResponse(View adView)
	{
		m_bannerAdView = adView;
		m_handler.sendEmptyMessage(0);
	}
	
	@Override
	public void getDisplayAdResponseFailed(String error)
	{
		Log.w("AlvoLia_Tapjoy", "Display ad request failed: " + error);
		m_handler.sendEmptyMessage(1);
	}
	
	public View getBannerAdView()
	{
		return m_bannerAdView;
	}
	
	public int getBannerX()
	{
		return m_bannerX;
	}
	
	public int getBannerY()
	{
		return m_bannerY;
	}
	
	public int getBannerDesiredWidth()
	{
		return m_bannerDesiredWidth;
	}
	
	public int getBannerDesiredHeight()
	{
		return m_bannerDesiredHeight;
	}
	
	// Unity
	
	/** Shows the last banner at (x, y) on the overlay, width by height pixels. */
	public void showBanner(int x, int y, int width, int height)
	{
		m_bannerX = x;
		m_bannerY = y;
		m_bannerDesiredWidth = width;
		m_bannerDesiredHeight = height;
		m_handler.sendEmptyMessage(2);
	}
	
	public void removeBanner()
	{
		m_handler.sendEmptyMessage(3);
	}
	
	public void fadeOutBanner()
	{
		m_handler.sendEmptyMessage(4);
	}
}

// Stand-in for AdWhirl's AdWhirlLayout (AdWhirl and its ad networks are gone): every network is a
// custom event, whose name is the method called on the AdWhirlInterface. A rotation starts at the
// first network of AdWhirlManager's order; rollover() moves on to the next one, and once all have
// had their turn the rotation starts again after ROTATION_DELAY_MS.
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout
{
	public interface AdWhirlInterface
	{
		void adWhirlGeneric();
	}

	/** Shows the view it is given in the layout's ad slot, in place of the previous ad. */
	public static class ViewAdRunnable implements Runnable
	{
		private final AdWhirlLayout mLayout;
		private final ViewGroup mNextView;

		public ViewAdRunnable(AdWhirlLayout layout, ViewGroup nextView)
		{
			mLayout = layout;
			mNextView = nextView;
		}

		public void run()
		{
			mLayout.removeAllViews();
			mLayout.addView(mNextView);
		}
	}

	private static final long ROTATION_DELAY_MS = 30 * 1000;

	public final Handler handler = new Handler();
	public final AdWhirlManager adWhirlManager = new AdWhirlManager();
	private AdWhirlInterface mAdWhirlInterface;

	private final Runnable mRotateRunnable = new Runnable()
	{
		public void run()
		{
			adWhirlManager.resetRollover();
			rollover();
		}
	};

	public AdWhirlLayout(Activity context, String keyAdWhirl)
	{
		super(context);
		handler.post(mRotateRunnable);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface)
	{
		mAdWhirlInterface = adWhirlInterface;
	}

	public void rotateThreadedDelayed()
	{
		handler.removeCallbacks(mRotateRunnable);
		handler.postDelayed(mRotateRunnable, ROTATION_DELAY_MS);
	}

	public void rollover()
	{
		String network = adWhirlManager.getRollover();
		if (network == null)
		{
			rotateThreadedDelayed();
			return;
		}
		try
		{
			Log.i("AdWhirl SDK", "Custom event: " + network);
			mAdWhirlInterface.getClass().getMethod(network).invoke(mAdWhirlInterface);
		}
		catch (Exception e)
		{
			Log.w("AdWhirl SDK", "Custom event " + network + " failed: " + e);
			rollover();
		}
	}
}

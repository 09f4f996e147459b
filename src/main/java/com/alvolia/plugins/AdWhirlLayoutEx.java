package com.alvolia.plugins;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;

/**
 * The AdWhirl layout, placed on the activity's window over the game view and centred across it.
 * location 0 puts it at the top of the screen, any other value at the bottom. format is the ad
 * size in dp: 0 a 320x50 banner, 1 a 300x250 rectangle, 2 a 728x90 leaderboard.
 */
public class AdWhirlLayoutEx extends AdWhirlLayout
{
	private static final int[] FORMAT_WIDTHS_DP = { 320, 300, 728 };
	private static final int[] FORMAT_HEIGHTS_DP = { 50, 250, 90 };

	public AdWhirlLayoutEx(Activity activity, String keyAdWhirl, int location, int format)
	{
		super(activity, keyAdWhirl);
		
		float density = activity.getResources().getDisplayMetrics().density;
		int gravity = (location == 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		activity.getWindow().addContentView(this, new FrameLayout.LayoutParams(
			(int) (FORMAT_WIDTHS_DP[format] * density), (int) (FORMAT_HEIGHTS_DP[format] * density), gravity));
	}
}

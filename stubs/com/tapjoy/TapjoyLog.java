// Stand-in for the Tapjoy SDK's TapjoyLog: writes to the Android log while logging is enabled.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog
{
	private static boolean sLoggingEnabled = false;

	public static void enableLogging(boolean enable)
	{
		sLoggingEnabled = enable;
	}

	public static void i(String tag, String message)
	{
		if (sLoggingEnabled)
			Log.i(tag, message);
	}

	public static void e(String tag, String message)
	{
		if (sLoggingEnabled)
			Log.e(tag, String.valueOf(message));
	}
}

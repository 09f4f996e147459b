// Stand-in for Unity's UnityPlayer: the engine is not part of this project. It keeps the running
// activity and writes each message meant for a GameObject to the Android log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "UnitySendMessage";

	public static Activity currentActivity;

	/** Logs "gameObject.method(message)" under TAG, where Unity would call the script. */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}

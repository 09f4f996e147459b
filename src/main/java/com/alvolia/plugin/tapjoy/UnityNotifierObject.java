/*
 * Sends results to a named Unity object as notifiedSuccess or notifiedFailed messages; subclasses
 * use these final methods to report Tapjoy callback outcomes.
 */
package com.alvolia.plugin.tapjoy;

import com.unity3d.player.UnityPlayer;

public class UnityNotifierObject {
	
	/**
	 * Name of the Unity object that receives both messages, fixed at construction.
	 */
	private String mCbObjNotifierName;
	
	public UnityNotifierObject(String cbObjName) {
		mCbObjNotifierName = cbObjName;
	}
	
	public final void notifySuccess(String response) {
		UnityPlayer.UnitySendMessage(mCbObjNotifierName, "notifiedSuccess", response);
	}
	
	public final void notifyFailed(String response) {
		UnityPlayer.UnitySendMessage(mCbObjNotifierName, "notifiedFailed", response);
	}
}

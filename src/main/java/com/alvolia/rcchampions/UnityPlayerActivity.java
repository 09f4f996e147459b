/*
 * Empty subclass of Unity's native player activity, adding no behavior.
 */
package com.alvolia.rcchampions;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{

}

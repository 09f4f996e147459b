// Stand-in for Unity's UnityPlayerNativeActivity: here the same as UnityPlayerActivity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity
{
}

/*
 * Groups the AdWhirl key and the TapJoy ID and secret key as constants.
 */
package com.alvolia.rcchampions;

public interface AdKeys_Test
{
	String ADWHIRL_KEY = "YOUR_ADWHIRL_KEY";
	String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	String TAPJOY_APP_SECRET_KEY = "YOUR_TAPJOY_APP_SECRET_KEY";	
}

/*
 * Holds the TapJoy application ID and secret key as interface constants.
 */
package com.alvolia.rcchampions;

public interface AdKeys
{

	String TAPJOY_APP_ID 				= "YOUR_TAPJOY_APP_ID";
	String TAPJOY_APP_SECRET_KEY 		= "YOUR_TAPJOY_APP_SECRET_KEY";
	
}

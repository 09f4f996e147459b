// Stand-in for AdWhirl's AdWhirlTargeting: there are no ad networks to put in test mode here.
package com.adwhirl;

public class AdWhirlTargeting
{
	public static void setTestMode(boolean testMode)
	{
	}
}

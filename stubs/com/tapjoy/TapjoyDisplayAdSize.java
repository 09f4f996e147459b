// Stand-in for the Tapjoy SDK's TapjoyDisplayAdSize: display-ad sizes as "WIDTHxHEIGHT".
package com.tapjoy;

public class TapjoyDisplayAdSize
{
	public static final String TJC_AD_BANNERSIZE_320X50 = "320x50";
}

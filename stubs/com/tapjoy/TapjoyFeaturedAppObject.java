// Stand-in for the Tapjoy SDK's TapjoyFeaturedAppObject: the project only keeps it.
package com.tapjoy;

public class TapjoyFeaturedAppObject
{
}

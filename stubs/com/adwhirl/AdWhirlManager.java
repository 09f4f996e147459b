// Stand-in for AdWhirl's AdWhirlManager (AdWhirl's servers are gone): the order of the networks
// comes from the system property "adwhirl.networks", custom-event method names separated by
// commas, in place of the configuration that AdWhirl's server gave for a key.
package com.adwhirl;

public class AdWhirlManager
{
	private String[] mNetworks;
	private int mNextNetwork;

	/** Nothing is cached here: the order is read anew whenever the rollover starts again. */
	public static void setConfigExpireTimeout(long timeout)
	{
	}

	AdWhirlManager()
	{
		resetRollover();
	}

	/** Starts again at the first network of the order. */
	public void resetRollover()
	{
		mNetworks = System.getProperty("adwhirl.networks", "").split(",");
		mNextNetwork = 0;
	}

	/** The next network of the order, or null once every network has had its turn. */
	String getRollover()
	{
		while (mNextNetwork < mNetworks.length)
		{
			String network = mNetworks[mNextNetwork++].trim();
			if (!network.isEmpty())
				return network;
		}
		return null;
	}
}

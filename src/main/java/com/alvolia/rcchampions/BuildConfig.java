package com.alvolia.rcchampions;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

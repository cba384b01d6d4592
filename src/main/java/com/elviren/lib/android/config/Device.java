/*
 * Reports the running Android release and whether the screen is large enough to count as a tablet,
 * each through one static check.
 */
package com.elviren.lib.android.config;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * What the device running the app can do.
 */
public final class Device {

	private Device() {
	}

	/**
	 * Each release check compares the running API level with that release's code, so it holds on
	 * that release and on every later one.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/** A large or extra-large screen counts as a tablet. */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

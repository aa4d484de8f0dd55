/*
 * Tells whether the running Android API level is Jelly Bean or newer.
 */
package com.dorrovik.pose.util;

import android.os.Build;

public class SDKUtils {

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}

/*
 * Stands in for the GDT ad SDK's com.qq.e.appwall.GdtAppwall (a wall of recommended apps). Plain
 * stand-in: showing it does nothing.
 */
package com.qq.e.appwall;

import android.app.Activity;

public class GdtAppwall {

	public GdtAppwall(Activity activity, String appId, String posId, boolean testAd) {
	}

	public void doShowAppWall() {
	}
}

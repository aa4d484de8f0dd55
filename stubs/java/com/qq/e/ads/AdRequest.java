/*
 * Stands in for the GDT ad SDK's com.qq.e.ads.AdRequest: the settings of one ad request.
 */
package com.qq.e.ads;

public class AdRequest {

	public void setRefresh(int seconds) {
	}

	public void setShowCloseBtn(boolean show) {
	}
}

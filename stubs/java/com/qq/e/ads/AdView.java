/*
 * Stands in for the GDT ad SDK's com.qq.e.ads.AdView. Plain stand-in: an empty view; fetchAd tells
 * the listener the ad was received.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		if (listener != null) {
			listener.onAdReceiv();
		}
	}
}

/*
 * Stands in for the GDT ad SDK's com.qq.e.ads.AdListener: the banner's events.
 */
package com.qq.e.ads;

public interface AdListener {

	void onAdReceiv();

	void onAdExposure();

	void onAdClicked();

	void onBannerClosed();

	void onNoAd();

	void onNoAd(int errorCode);
}

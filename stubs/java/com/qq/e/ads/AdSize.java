/*
 * Stands in for the GDT ad SDK's com.qq.e.ads.AdSize: the banner size.
 */
package com.qq.e.ads;

public enum AdSize {
	BANNER
}

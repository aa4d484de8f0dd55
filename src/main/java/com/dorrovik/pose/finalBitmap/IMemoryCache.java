/*
 * In-memory store of bitmaps keyed by string, with single removal and clearing everything.
 */
package com.dorrovik.pose.finalBitmap;

import android.graphics.Bitmap;

public interface IMemoryCache {

	public void put(String key, Bitmap value);

	public Bitmap get(String key);

	public void remove(String key);

	public void evictAll();

}

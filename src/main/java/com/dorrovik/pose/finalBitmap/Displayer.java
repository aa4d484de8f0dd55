/*
 * Callbacks that draw a bitmap into a view, for a finished load with its config or for a failed
 * load.
 */
package com.dorrovik.pose.finalBitmap;

import android.graphics.Bitmap;
import android.view.View;

public interface Displayer {
	public void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config);

	public void loadFailDisplay(View imageView, Bitmap bitmap);
}

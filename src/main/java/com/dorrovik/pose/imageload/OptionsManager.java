package com.dorrovik.pose.imageload;

import android.graphics.BitmapFactory;

/**
 * Decode options for a picture file: type 1 is a small picture (avatar), 0 a screen-sized one,
 * any other type keeps the full size.
 */
public class OptionsManager {
	private static final int SIZE_SMALL = 240;
	private static final int SIZE_SCREEN = 1280;

	public static BitmapFactory.Options getBitmapOptions(String path, int type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int max = type == 1 ? SIZE_SMALL : (type == 0 ? SIZE_SCREEN : 0);
		if (max > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int side = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			while (side / (sample * 2) >= max) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return options;
	}
}

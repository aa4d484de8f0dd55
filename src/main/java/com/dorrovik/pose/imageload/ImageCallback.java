package com.dorrovik.pose.imageload;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 把加载好的图片放进ImageView
 */
public class ImageCallback extends ImageLoadCallback {

	public ImageCallback(ImageView view) {
		super(view);
	}

	@Override
	public void imageLoaded(Drawable d, String imageUrl, boolean fromCache) {
		if (d != null && getView() != null) {
			getView().setImageDrawable(d);
		}
	}
}

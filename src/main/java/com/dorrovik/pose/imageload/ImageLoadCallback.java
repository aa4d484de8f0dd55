/*
 * Image-load listener tied to one ImageView: it identifies the view by its hash code, reads and
 * sets the view's tag, and leaves imageLoaded to subclasses; with a null view it uses its own
 * hash, and tag reads give null.
 */
package com.dorrovik.pose.imageload;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * 图片加载后的回调
 * 
 */
public abstract class ImageLoadCallback implements ImageLoadListener {

	private ImageView view;

	public ImageLoadCallback(ImageView view) {
		this.view = view;
	}

	@Override
	public int getViewID() {
		return view != null ? view.hashCode() : this.hashCode();
	}

	@Override
	public abstract void imageLoaded(Drawable d, String imageUrl, boolean fromCache);

	@Override
	public Object getViewTag() {
		return view != null ? view.getTag() : null;
	}

	@Override
	public void setViewTag(String imgTag) {
		// Empty tags are ignored, so an existing tag is never cleared here.
		if (view != null && !TextUtils.isEmpty(imgTag)) {
			view.setTag(imgTag);
		}
	}

	@Override
	public ImageView getView() {
		return view;
	}
}

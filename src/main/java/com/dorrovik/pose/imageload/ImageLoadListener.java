/*
 * Contract between an image loader and the view it fills: view id, tag access, the view itself and
 * a completion callback.
 */
package com.dorrovik.pose.imageload;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoadListener {
	
	public int getViewID();  
	
	public Object getViewTag();
	
	public void setViewTag(String imgTag);
	
	public void imageLoaded(Drawable d, String imageUrl, boolean fromCache);
	
	public ImageView getView();
}

// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// this view shows the picture with the current filter applied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private Bitmap mImage;
    private Bitmap mRendered;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        requestRender();
    }

    /** Applies the filter (with its current settings) to the image again and shows the result. */
    public void requestRender() {
        mRendered = (mImage == null || mImage.isRecycled()) ? null : mFilter.applyTo(mImage);
        setImageBitmap(mRendered);
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mRendered;
    }
}

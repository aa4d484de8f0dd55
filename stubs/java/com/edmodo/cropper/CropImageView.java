// Stand-in for the Edmodo cropper's CropImageView (com.edmodo.cropper, a modified copy with a TouchListener):
// a small view that shows the picture with a crop rectangle (centred, 80% of each side) that a finger drags;
// getCroppedImage cuts that rectangle out of the bitmap.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** Told when a finger goes down on and comes up from the view. */
    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    private Bitmap mBitmap;
    /** Crop rectangle in bitmap pixels. */
    private final RectF mCrop = new RectF();
    private TouchListener mTouchListener;
    private float mLastX, mLastY;
    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mShade.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(3);
    }

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            mCrop.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        }
    }

    /** Shows the bitmap turned upright as its EXIF orientation says. */
    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        int degrees = 0;
        if (exif != null && bitmap != null) {
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        setImageBitmap(degrees == 0 ? bitmap : rotate(bitmap, degrees));
    }

    /** Turns the picture clockwise by the given degrees; the crop rectangle starts over. */
    public void rotateImage(int degrees) {
        if (mBitmap != null) {
            setImageBitmap(rotate(mBitmap, degrees));
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** The part of the picture inside the crop rectangle, or null without a picture. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.round(mCrop.left));
        int y = Math.max(0, Math.round(mCrop.top));
        int w = Math.max(1, Math.min(mBitmap.getWidth() - x, Math.round(mCrop.width())));
        int h = Math.max(1, Math.min(mBitmap.getHeight() - y, Math.round(mCrop.height())));
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF r = new RectF();
        getImageMatrix().mapRect(r, mCrop);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), r.top, mShade);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mShade);
        canvas.drawRect(0, r.top, r.left, r.bottom, mShade);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mShade);
        canvas.drawRect(r, mBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (mTouchListener != null) {
                    mTouchListener.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveCrop(event.getX() - mLastX, event.getY() - mLastY);
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchListener != null) {
                    mTouchListener.onTouchUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the crop rectangle by a finger distance in view pixels, kept inside the picture. */
    private void moveCrop(float dx, float dy) {
        if (mBitmap == null) {
            return;
        }
        float[] v = new float[9];
        getImageMatrix().getValues(v);
        float scale = v[Matrix.MSCALE_X] == 0 ? 1 : v[Matrix.MSCALE_X];
        dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx / scale));
        dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy / scale));
        mCrop.offset(dx, dy);
        invalidate();
    }
}

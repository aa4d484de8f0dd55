/*
 * Rotates a bitmap by any angle onto a new bitmap sized for the turn, swapping width and height
 * for 90 and 270 degrees. When a rotation happens the input bitmap is recycled and the new one
 * returned; multiples of 360 return the input untouched.
 */
package com.dorrovik.pose.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BmpUtil {
	
    /**
     * 旋转图片. 
     * @param original     原始位图. 
     * @param degrees      旋转角度. 
     * @return             旋转后的位图. 
     */
    public static Bitmap rotate(Bitmap original, int degrees){
        if (degrees % 360 != 0){

        	// 旋转宽高互换(180度除外)  
            boolean swap = (Math.abs(degrees % 180) == 90);
            int width = original.getWidth();
            int height = original.getHeight();
            int drawWidth = swap ? height : width;
            int drawHeight = swap ? width : height;
            
            Bitmap result = Bitmap.createBitmap(drawWidth, drawHeight, original.getConfig());
            Canvas canvas = new Canvas(result);

            Matrix matrix = new Matrix();
            // Example: 100x50 at 90 degrees gives a 50x100 result, a shift of (-25, 25) moves the
            // source centre (50, 25) to the result centre (25, 50), and rotating about that point
            // fills the canvas; other angles keep the size and clip corners.
            matrix.preTranslate((drawWidth - width) / (float) 2, (drawHeight - height) / (float) 2);
            matrix.postRotate(degrees, result.getWidth() / (float) 2, result.getHeight() / (float) 2);

            canvas.drawBitmap(original, matrix, null);
            // The passed bitmap is recycled, so callers must use only the returned one.
            original.recycle();
            original = result;
        }
        return original;
    }
}

/*
 * Builds a shrink-to-nothing scale animation pivoting on a drop point, with duration proportional
 * to that point's distance from the origin.
 */
package com.dorrovik.pose.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimUtil {
    private static final float SCALE_ANIMATION_DURATION_FULL_DISTANCE =
            800;

    public static Animation createScaleAnimation(View dropView, int parentWidth, int parentHeight, int dropX, int dropY) {
        // Pivot is converted to the view's own coordinates because ABSOLUTE pivots are measured
        // from the view's left and top.
        final int halfDropWidth = dropX - dropView.getLeft();
        final int halfDropHeight = dropY - dropView.getTop();

        // For a drop at (300,400) in a 600x800 parent, 500/1000 gives factor 0.5, so 400 ms.
        final float transDistance = (float) Math.sqrt(dropX * dropX + dropY * dropY);
        final float fullDistance = (float) Math.sqrt(parentWidth * parentWidth + parentHeight * parentHeight);

        float scaleFactor =  transDistance / fullDistance;
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f,  0.0f,1.0f,0.0f,
                Animation.ABSOLUTE,halfDropWidth,Animation.ABSOLUTE,halfDropHeight);
        // Keeps the view at scale zero once the animation ends.
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        scaleAnim.setDuration(Math.round(SCALE_ANIMATION_DURATION_FULL_DISTANCE * scaleFactor));

      return scaleAnim;
    }
}

/*
 * Animation that moves its view along a Bézier curve defined by a list of control points, over one
 * second, and keeps the end position afterwards. applyTransformation evaluates the curve in
 * Bernstein form at the interpolated time and posts the point as a translation. C supplies the
 * binomial coefficients.
 */
package com.dorrovik.pose.widget;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

public class BezierAnimation extends Animation {

	private List<PointF> mPointList = new ArrayList<PointF>();

	public BezierAnimation(List<PointF> pointF){
		setFillAfter(true);
		setFillEnabled(true);
		setDuration(1000);
		// The given list replaces the default empty one. Its size sets the curve's degree, which
		// is size minus 1.
		this.mPointList = pointF;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mPointList.size() < 1) {
			return;
		}
		Matrix matrix = t.getMatrix();
		float resultX = 0;
		float resultY = 0;
		float intertime = interpolatedTime;
		int pointSize = mPointList.size();
		for (int i = 0; i < pointSize; i++) {
			PointF pointF = mPointList.get(i);
			// With n = size - 1, term i has weight (1-t)^(n-i) · t^i · C(n, n-i), and C(n, n-i)
			// equals C(n, i). Example: for 3 points at t = 0.5 the weights are 0.25, 0.5 and 0.25.
			resultX += Math.pow(1 - intertime, pointSize - 1 - i) * Math.pow(intertime, i) * C(pointSize - 1 , pointSize - 1 - i) * pointF.x;
			resultY += Math.pow(1 - intertime, pointSize - 1 - i) * Math.pow(intertime, i) * C(pointSize - 1 , pointSize - 1 - i) * pointF.y;
		}
		matrix.postTranslate(resultX, resultY);
	}

	/*组合*/
	public double C(int n, int m) {
		int p = 1;
		int q = 1;
		int r = 1;

		if(n < m) {
			int t = n;
			n = m;
			m = t;
		}

		for (int k = m; k > 0; k--) {
			p *= k;
		}
		for (int k = n; k > 0; k--) {
			q *= k;
		}
		for (int k = n - m; k > 0; k--) {
			r *= k;
		}
		return q / (p * r);
	}
}

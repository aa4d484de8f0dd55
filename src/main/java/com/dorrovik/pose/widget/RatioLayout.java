/*
 * Replaces the height spec with an exact size derived from the width spec, then lets
 * RelativeLayout measure its children as usual.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrovik.pose.R;

/**
 * 按比例确定高度的RelativeLayout：高度 = 宽度 * ratio（ratio不大于0时按普通RelativeLayout测量）
 */
public class RatioLayout extends RelativeLayout {
	private float mRatio = 0;

	public RatioLayout(Context context) {
		super(context);
	}

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
		mRatio = a.getFloat(R.styleable.RatioLayout_ratio, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRatio > 0) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// The width spec's size is used whatever its mode; for example, width 300 and ratio
			// 0.75 give an exact height of 225, truncated to int.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width * mRatio), View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

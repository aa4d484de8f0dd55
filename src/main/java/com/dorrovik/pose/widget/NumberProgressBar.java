/*
 * Draws three parts on one line, from the left padding to the right padding: the reached bar, the
 * integer percent text, and the unreached bar, with a gap of mTextOffset on each side of the text.
 * Colors, heights, text size and offset come from attributes, with dp-based defaults.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrovik.pose.R;

/**
 * 横向进度条，已完成部分和未完成部分之间显示百分比数字
 */
public class NumberProgressBar extends View {
	private int mProgress;
	private int mMax;
	private int mReachedColor;
	private int mUnreachedColor;
	private int mTextColor;
	private float mReachedHeight;
	private float mUnreachedHeight;
	private float mTextSize;
	private float mTextOffset;
	private boolean mTextVisible;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
		mProgress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		mMax = a.getInt(R.styleable.NumberProgressBar_max, 100);
		mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, 0xFF3498DB);
		mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, 0xFFCCCCCC);
		mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, 0xFF3498DB);
		mReachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 2 * dp);
		mUnreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, dp);
		mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 12 * dp);
		mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * dp);
		// The text shows when the visibility attribute is 0, which is its default.
		mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		a.recycle();
		mPaint.setTextSize(mTextSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits the thicker bar or 1.3 times the text size, whichever is larger, plus
		// padding; the width takes the spec's size whatever its mode.
		int h = (int) Math.max(Math.max(mReachedHeight, mUnreachedHeight), mTextSize * 1.3f)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	public int getProgress() {
		return mProgress;
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		// Values outside 0..mMax are ignored and cause no redraw.
		if (progress >= 0 && progress <= mMax) {
			mProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f;
		// Integer division truncates: 33 of 99 shows 33%, and 2 of 3 shows 66%.
		String text = mProgress * 100 / mMax + "%";
		float textWidth = mTextVisible ? mPaint.measureText(text) : 0;
		float reachedEnd = left + (right - left) * mProgress / mMax;
		if (mTextVisible) {
			// The reached bar stops short so the text still fits; for example, at 100% on a 200px
			// bar with 30px of text it ends at 170 rather than 200.
			reachedEnd = Math.min(reachedEnd, right - textWidth);
		}
		mPaint.setColor(mReachedColor);
		if (mProgress > 0) {
			canvas.drawRect(left, cy - mReachedHeight / 2, reachedEnd, cy + mReachedHeight / 2, mPaint);
		}
		// At zero nothing is drawn before the text, so the text starts at the left edge without a
		// gap.
		float textStart = mProgress > 0 ? reachedEnd + mTextOffset : reachedEnd;
		if (mTextVisible) {
			mPaint.setColor(mTextColor);
			// Places the baseline so the text's ascent-to-descent box is centered on cy.
			canvas.drawText(text, textStart, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
		// With the text hidden, textWidth is 0 and both gaps still apply.
		float unreachedStart = textStart + textWidth + mTextOffset;
		if (unreachedStart < right) {
			mPaint.setColor(mUnreachedColor);
			canvas.drawRect(unreachedStart, cy - mUnreachedHeight / 2, right, cy + mUnreachedHeight / 2, mPaint);
		}
	}
}

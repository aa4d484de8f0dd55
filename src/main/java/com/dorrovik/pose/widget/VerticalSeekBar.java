/*
 * Runs a normal SeekBar with width and height swapped and its canvas rotated. It handles touches
 * itself, turning the touch's y into progress and calling the stored listener's start and stop
 * callbacks.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar，底部为0；拖动时照常回调开始、变化和结束（松手时onStopTrackingTouch）
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// The listener is kept because onTouchEvent never calls super, so the start and stop
		// callbacks are raised here.
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// SeekBar lays out its track for the swapped size, as if it were horizontal.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measuring with swapped specs and swapping the result back makes the bar tall and narrow.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 degrees and shifting by the height maps SeekBar's horizontal drawing
		// onto the vertical view, with its start at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int h = getHeight();
		if (h <= 0) {
			return;
		}
		float y = Math.max(0, Math.min(h, event.getY()));
		// y is clamped to 0..h and inverted; for example, max 100, height 200 and y 50 give 100 −
		// 25 = 75.
		int progress = getMax() - (int) (getMax() * y / h);
		if (progress != getProgress()) {
			super.setProgress(progress);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}
}

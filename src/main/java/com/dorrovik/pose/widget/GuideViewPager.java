/*
 * Pages child views horizontally: each child is laid out one view-width wide, side by side, and
 * the pager moves between them by scrolling itself. A drag scrolls the content directly, clamped
 * to 0..maxScrollX. On release, computeIndex picks a page from the velocity and offset,
 * startScroll animates there with a Scroller, and computeScroll advances that animation frame by
 * frame. onLayout sets the width, child count and scroll limit that the other methods read. The
 * velocity tracker and lastX are shared between intercept and touch handling.
 */
package com.dorrovik.pose.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class GuideViewPager extends ViewGroup{
	private int currIndex = 0;
	private float lastX;
	private int vWidth;
	private int maxScrollX;
	private int childCount;
	private Scroller mScroller;
	private OnScrollListener mOnScrollListener;
	private VelocityTracker mVelocityTracker;
	/**
	 * onScroll gets the scroll x with the page width, so a listener can derive a fractional page
	 * position (1500 over 1000 is halfway between pages 1 and 2). onChange gets the previous and
	 * the newly chosen index.
	 */
	public interface OnScrollListener{
		public void onScroll(int scrollX,int width);
		public void onChange(int oldIndex ,int newIndex);
	}
	public GuideViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}
	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GuideViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		vWidth = getMeasuredWidth();
		int vHeight = getMeasuredHeight();
		int childLeft = 0;
		childCount = getChildCount();
		for (int i = 0 ; i < childCount; ++i){
			View childView = getChildAt(i);
            // GONE children take no horizontal slot and do not extend the scroll range.
            if (childView != null && childView.getVisibility() != GONE){
            	childView.layout(childLeft, 0, childLeft+ vWidth, vHeight);
            	childLeft += vWidth;
            }
        }
		// With three visible pages of width 1000, childLeft ends at 3000 and maxScrollX is 2000,
		// the left edge of the last page.
		maxScrollX = childLeft - vWidth;
		// Re-applying the current page offset keeps the same page in view after a relayout or size
		// change.
		scrollTo(currIndex*vWidth, 0);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//如果动画还没有结束，则结束
		if(!mScroller.isFinished()){
			mScroller.abortAnimation();
		}
		boolean isHandle = super.onInterceptTouchEvent(ev);
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		mVelocityTracker.computeCurrentVelocity(1000);
		float xVelocity = mVelocityTracker.getXVelocity();
		float yVelocity = mVelocityTracker.getYVelocity();
		// This is float division: a zero vertical velocity gives Infinity, which passes the ratio
		// test, and both velocities zero give NaN, which fails it.
		float absXYVelocity = Math.abs(xVelocity / yVelocity);
		float rawX = ev.getRawX();
		int action = ev.getAction();
		switch(action){
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX();
			// At either edge, motion pointing out of the range is left to the children instead of
			// being intercepted.
			if(scrollX <= 0 && xVelocity > 0){
				isHandle = false;
			}else if(scrollX >= maxScrollX && xVelocity < 0){
				isHandle = false;
			}else if (absXYVelocity > 3 && Math.abs(xVelocity)>100){
				isHandle = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mVelocityTracker != null){
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			// A gesture that ends during intercept handling settles to a page here.
			startScroll(computeIndex(xVelocity));
			break;
		}
		// Recording lastX here gives onTouchEvent a base for its first MOVE delta after
		// interception.
		lastX = rawX;
		return isHandle;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float rawX = event.getRawX();
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_MOVE:
			// The delta is positive when the finger moves left, which scrolls the content right:
			// lastX 400 to rawX 320 gives 80.
			int moveX  = (int) (lastX - rawX);
			int scrollX = getScrollX();
			if(scrollX + moveX<0){
				if(mOnScrollListener!=null){
					mOnScrollListener.onScroll(0, vWidth);
				}
				scrollTo(0, 0);
			}else if(scrollX + moveX>maxScrollX){
				if(mOnScrollListener!=null){
					mOnScrollListener.onScroll(maxScrollX, vWidth);
				}
				scrollTo(maxScrollX,0);
			}else{
				//限制每次变化偏移量，数值越大去控制快慢
				if (moveX > 50) moveX = 50;
				if(mOnScrollListener!=null){
					mOnScrollListener.onScroll(scrollX+moveX, vWidth);
				}
				scrollTo(scrollX + moveX,0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is read before the tracker is recycled below.
			mVelocityTracker.computeCurrentVelocity(1000);
			float xVelocity = mVelocityTracker.getXVelocity();
			if(mVelocityTracker!=null){
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			startScroll(computeIndex(xVelocity));
			break;
		}
		lastX = rawX;
		return true;
	}
	//计算当前的滑动到第几页面
	private int computeIndex(float xV) {
		int scrollX = getScrollX();
		int newIndex = currIndex;
		// A fling faster than 500 px/s moves in its direction from the page under the left edge,
		// then is clamped to the child range. With width 1000 and scrollX 1300, +800 gives
		// 1299/1000 = 1 and -800 gives 1301/1000 + 1 = 2. The ±1 matters at exact alignment:
		// scrollX 1000 with a rightward fling gives 999/1000 = 0.
		if(Math.abs(xV)>500){
			if (xV > 0) {
				newIndex = (scrollX - 1) / vWidth;
			} else {
				newIndex = (scrollX + 1) / vWidth + 1;
			}
			if (newIndex < 0) {
				newIndex = 0;
			}
			if (newIndex > childCount - 1) {
				newIndex = childCount - 1;
			}
		}else{
			// Slower releases round to the nearest page: scrollX 1300 gives 1800/1000 = 1, and
			// scrollX 1600 gives 2.
			newIndex = (vWidth/2+scrollX)/vWidth;
		}
		return newIndex;
	}
	/**
	 * 滚动到指定的index
	 */
	private void startScroll(int index) {
		if(mOnScrollListener!=null){
			// The listener runs before currIndex changes, so it sees both indexes. It also fires
			// when the index is unchanged, as after a short drag.
			mOnScrollListener.onChange(currIndex , index);
		}
		currIndex = index;
		int scrollX = getScrollX();
		// Animates from the current offset to the target page's left edge over 500 ms; the
		// distance is negative when moving back.
		mScroller.startScroll(scrollX, 0, vWidth*index-scrollX, 0, 500);
		toInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// computeScrollOffset returns false once the animation ends, which stops the chain of
		// redraw requests that toInvalidate started.
		if(mScroller.computeScrollOffset()){
			int currentX = mScroller.getCurrX();
			int currentY = mScroller.getCurrY();
			if(mOnScrollListener!=null){
				mOnScrollListener.onScroll(currentX, vWidth);
			}
			scrollTo(currentX,currentY);
			toInvalidate();
		}
	}
	/**
	 * 更新UI
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void toInvalidate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}
	/**设置滑动监听器*/
	public void setOnScrollListener(OnScrollListener l) {
		this.mOnScrollListener = l;
	}
	public void setCurrentItem(int index){
		// childCount is set only in onLayout, so before the first layout every index is rejected.
		// The same, negative or out-of-range indexes are ignored without notifying the listener.
		if(index==currIndex){
			return;
		}
		if(index <0){
			return ;
		}
		if(index >= childCount){
			return;
		}
		startScroll(index);
	}

}

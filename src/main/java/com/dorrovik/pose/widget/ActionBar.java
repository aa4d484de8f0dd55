/*
 * Horizontally scrolling tab strip that wraps a LinearLayoutForListView child. After inflation it
 * takes its first child as the tab container. Each time that container's dataset changes, the
 * strip becomes the click listener of every tab. Clicking a different tab goes through
 * setCurrentPosition, which marks that tab selected, notifies the listener and starts a Scroller
 * animation that centres the tab where the content allows. computeScroll then drives the animation
 * frame by frame. Clicking the tab that is already current calls onReClick instead.
 */
package com.dorrovik.pose.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.util.SDKUtils;

/**
 * 类似tabHost的actionbar的自定义View
 */
public class ActionBar extends HorizontalScrollView implements
		View.OnClickListener, LinearLayoutForListView.OnDatasetChangedListener {

	/**
	 * Set in onFinishInflate from child 0. setActionBarItemResource and onDatasetChanged use it
	 * without a null check, so they rely on inflation having run.
	 */
	private LinearLayoutForListView mLinearLayoutForListView;
	/**
	 * 当前选择的pos
	 */
	private int currentPosition;
	/**
	 * 滑块滑到的最右边的值
	 */
	private int maxToX;
	private Scroller mScroller;
	private OnItemSelectedListener onItemSelectedListener;
	private boolean isFirstInit = true;

	private int bottomTextColorId;
	private int bottomDrawableId;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ActionBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);

		bottomDrawableId = R.drawable.channel_tab_btn_bg;
		bottomTextColorId = R.drawable.channel_tab_text_color;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mLinearLayoutForListView = (LinearLayoutForListView) getChildAt(0);
		mLinearLayoutForListView.setOnDatasetChangedListener(this);
	}

	/**
	 * On ACTION_DOWN the strip asks its parents not to intercept the gesture, so horizontal drags
	 * stay in the strip.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ViewParent p = getParent();
			if (p != null) {
				p.requestDisallowInterceptTouchEvent(true);
			}
			break;

		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Does nothing until the container exists. The listener is called before currentPosition is
	 * updated.
	 */
	public void setCurrentPosition(int pos) {
		if (mLinearLayoutForListView != null){

			setChildState(pos);

			if (onItemSelectedListener != null) {
				onItemSelectedListener.onSelected(pos);
			}
			currentPosition = pos;
			startScroll(pos);
		}	
	}

	/**
	 * 开始移动
	 * 
	 * @param pos
	 */
	private void startScroll(int pos) {
		View v = mLinearLayoutForListView.getChildAt(pos);
		if (v != null) {
			int vW = this.getMeasuredWidth();
			int w = v.getMeasuredWidth();
			int l = v.getLeft();
			// Example: strip 400 px wide, tab at left 500 with width 100. Its centre is 550, so
			// toX = 550 - 200 = 350. With an 800 px container, maxToX = 400, so 350 is kept.
			int c = l + w / 2;
			int vC = vW / 2;
			int toX = c - vC;

			int cScrollX = this.getScrollX();
			if (toX < 0) {
				toX = 0;
			}

			maxToX = mLinearLayoutForListView.getMeasuredWidth()
					- this.getMeasuredWidth();

			if (toX > maxToX) {
				toX = maxToX;
			}
			int dx = toX - cScrollX;
			// Animates over 300 ms from the current scroll position on the X axis only. The Y
			// delta is always 0.
			mScroller.startScroll(cScrollX, 0, dx, 0, 300);
			toInvalidate();
		}

	}

	private void setChildState(int pos) {
		int count = mLinearLayoutForListView.getChildCount();
		// pos equal to count passes this check and leaves every tab unselected.
		if (pos > count || pos < 0 || count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			// Every child is cast to TextView, so the container must hold only TextViews.
			TextView tab = (TextView) mLinearLayoutForListView.getChildAt(i);
			if (tab != null) {
				tab.setBackgroundResource(bottomDrawableId);
				tab.setTextColor(getResources().getColorStateList(
						bottomTextColorId));
				if (i == pos) {
					tab.setSelected(true);
				} else {
					tab.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (mLinearLayoutForListView != null) {
			int pos = mLinearLayoutForListView.indexOfChild(view);
			if (currentPosition == pos) {
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onReClick(pos);
				}
			} else {
				// A view not found in the container gives -1, which this check ignores.
				if (pos >= 0) {
					setCurrentPosition(pos);
				}
			}
		}
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			// currY stays 0 because startScroll is given no vertical delta.
			this.scrollTo(currX, -currY);
			toInvalidate();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void toInvalidate() {
		// Uses postInvalidateOnAnimation on Jelly Bean and later, and postInvalidate before that.
		if (SDKUtils.hasJellyBean()) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}

	public void setActionBarItemResource(int bottomDrawableID, int textColorId) {
		bottomDrawableId = bottomDrawableID;
		bottomTextColorId = textColorId;
		// Reapplies the new background and text colour to all tabs at once.
		setChildState(currentPosition);
	}

	public void setPosition(int position) {
		isFirstInit = true;
	}

	public interface OnItemSelectedListener {
		/**
		 *
		 *切换到索引为position的选项卡
		 *@param position 索引
		 */
		void onSelected(int position);
		/**
		 *
		 *当前已经位于位于索引为position选项卡
		 *重新选择也可用于复位
		 *@param position 索引
		 */

		void onReClick(int position);
	}

	@Override
	public void onDatasetChanged() {
		// Rebinding after each change gives newly added tabs the click handling.
		int count = mLinearLayoutForListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = mLinearLayoutForListView.getChildAt(i);
			v.setOnClickListener(this);
		}
	}

}

/*
 * Lays out adapter views in a row starting at content offset mScrollOffset, and keeps as children
 * only the run of items that overlap the visible width. Drags and flings change mScrollOffset and
 * request a layout. onLayout then clamps the offset to 0..mMaxX, moves children that left either
 * side into mRecycled, and asks the adapter for new ones, passing a recycled view back as
 * convertView. mFirstPos and mFirstLeft tie child 0 to its adapter position and content x, so
 * child i is position mFirstPos + i. Data changes and setAdapter recycle all children and lay out
 * again.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.dorrovik.pose.R;

import java.util.LinkedList;

/**
 * 横向滚动的列表：只为可见的项目创建View，移出的View回收复用；点击项目回调OnItemClickListener
 */
public class HListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mDividerWidth;
	/** 内容左边缘相对于可见区域的滚动量 */
	private int mScrollOffset = 0;
	/**
	 * Largest allowed scroll offset; it stays Integer.MAX_VALUE until the last item has been
	 * placed and the content's full width is known.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/** 第一个子View对应的adapter位置及其在内容中的左边缘 */
	private int mFirstPos = 0;
	private int mFirstLeft = 0;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearChildren();
			mMaxX = Integer.MAX_VALUE;
			// The scroll position survives a data change unless the first shown position no longer
			// exists.
			if (mAdapter == null || mFirstPos >= mAdapter.getCount()) {
				mFirstPos = 0;
				mFirstLeft = 0;
				mScrollOffset = 0;
			}
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a parent from intercepting the rest of the gesture once a drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				mScrollOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings from the current offset; while the end is unknown the upper bound is
				// Integer.MAX_VALUE / 2, and onLayout clamps the offset later.
				mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is checked, since every child is laid out over the full content
					// height.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPos + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		clearChildren();
		mRecycled.clear();
		mFirstPos = 0;
		mFirstLeft = 0;
		mScrollOffset = 0;
		mMaxX = Integer.MAX_VALUE;
		requestLayout();
	}

	private void clearChildren() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
	}

	private View obtainView(int position) {
		// poll returns null when nothing is recycled, and the adapter then makes a new view.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A positive fixed width is kept exactly, while wrap or match widths are measured
		// unbounded; the height always fills the content height.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mScrollOffset = mScroller.getCurrX();
		}
		if (mScrollOffset > mMaxX) {
			mScrollOffset = mMaxX;
			mScroller.forceFinished(true);
		}
		if (mScrollOffset < 0) {
			mScrollOffset = 0;
			mScroller.forceFinished(true);
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		// 移除左侧完全移出可见区域的View
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() < mScrollOffset) {
			View child = getChildAt(0);
			// For example, a 100px child at mFirstLeft 0 with a 10px divider is dropped once
			// mScrollOffset passes 100, and mFirstLeft becomes 110.
			mFirstLeft += child.getMeasuredWidth() + mDividerWidth;
			mFirstPos++;
			removeViewInLayout(child);
			mRecycled.add(child);
		}
		// 在左侧补上进入可见区域的View
		while (mFirstPos > 0 && mFirstLeft > mScrollOffset) {
			View child = obtainView(mFirstPos - 1);
			addViewInLayout(child, 0, child.getLayoutParams() != null ? child.getLayoutParams()
					: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
			mFirstPos--;
			mFirstLeft -= child.getMeasuredWidth() + mDividerWidth;
		}
		// 移除右侧移出的View，再在右侧补上进入的View
		int x = mFirstLeft;
		int kept = 0;
		// Keeps the children whose left edge lies before the visible right end; x ends at the left
		// edge of the first child not kept.
		while (kept < getChildCount() && x < mScrollOffset + width) {
			x += getChildAt(kept).getMeasuredWidth() + mDividerWidth;
			kept++;
		}
		while (getChildCount() > kept) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			mRecycled.add(child);
		}
		// Adds items at the right until the row reaches the visible right end or the adapter runs
		// out.
		while (x < mScrollOffset + width && mFirstPos + getChildCount() < count) {
			View child = obtainView(mFirstPos + getChildCount());
			addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
					: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		if (mFirstPos + getChildCount() >= count) {
			// x includes one trailing divider. For example, content ending at x 1010 with a 10px
			// divider and a 400px view width gives mMaxX 600, and content narrower than the view
			// gives 0.
			mMaxX = Math.max(0, x - mDividerWidth - width);
		}
		// 摆放
		int childLeft = getPaddingLeft() + mFirstLeft - mScrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth() + mDividerWidth;
		}
		if (!mScroller.isFinished()) {
			// A posted relayout keeps the fling moving step by step until the scroller finishes.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onDown returns true, so the detector claims the gesture and the later events reach
		// onScroll and onFling.
		return mGesture.onTouchEvent(event);
	}
}

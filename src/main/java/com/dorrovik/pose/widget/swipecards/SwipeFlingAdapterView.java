package com.dorrovik.pose.widget.swipecards;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dorrovik.pose.R;

/**
 * A stack of cards from an Adapter: item 0 is the top card. Dragging the top card past a quarter
 * of the view's width to the left or right (or the top card listener's selectLeft/selectRight)
 * takes it off: the fling listener then removes item 0 from the adapter and is told the side.
 * When a card leaves and only min_adapter_stack items or fewer remain, the listener is asked for
 * more with onAdapterAboutToEmpty. At most max_visible cards are drawn.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

	public interface onFlingListener {
		public void removeFirstObjectInAdapter();

		public void onLeftCardExit(Object dataObject);

		public void onRightCardExit(Object dataObject);

		public void onAdapterAboutToEmpty(int itemsInAdapter);
	}

	public interface OnItemClickListener {
		public void onItemClicked(int itemPosition, Object dataObject);
	}

	private Adapter mAdapter;
	private onFlingListener mFlingListener;
	private OnItemClickListener mOnItemClickListener;
	private FlingCardListener mTopCardListener;
	private View mTopCard;
	private boolean mDataChanged = true;
	/** set once more items were asked for, cleared when the adapter grows again or runs out */
	private boolean mAskedForMore = false;
	private int mLastCount = 0;

	private float mRotationDegrees = 15.f;
	private int mMinAdapterStack = 6;
	private int mMaxVisible = 4;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = mAdapter.getCount();
			if (count > mLastCount || count == 0) {
				mAskedForMore = false;
			}
			mLastCount = count;
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public SwipeFlingAdapterView(Context context) {
		this(context, null);
	}

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.SwipeFlingStyle);
	}

	public SwipeFlingAdapterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SwipeFlingAdapterView, defStyle, 0);
		mRotationDegrees = a.getFloat(
				R.styleable.SwipeFlingAdapterView_rotation_degrees,
				mRotationDegrees);
		mMinAdapterStack = a.getInt(
				R.styleable.SwipeFlingAdapterView_min_adapter_stack,
				mMinAdapterStack);
		mMaxVisible = a.getInt(R.styleable.SwipeFlingAdapterView_max_visible,
				mMaxVisible);
		a.recycle();
	}

	public void setFlingListener(onFlingListener listener) {
		mFlingListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * The listener of the top card (adapter item 0), or null when no card is left.
	 */
	public FlingCardListener getTopCardListener() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return null;
		}
		if (mTopCardListener == null) {
			// the views are not rebuilt yet: the listener acts on the item alone
			mTopCardListener = new FlingCardListener(this, mDataChanged ? null
					: mTopCard, mAdapter.getItem(0), mRotationDegrees);
		}
		return mTopCardListener;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			mLastCount = mAdapter.getCount();
		}
		mDataChanged = true;
		mTopCardListener = null;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mTopCard;
	}

	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			mTopCard = null;
			mTopCardListener = null;
			int count = Math.min(mAdapter.getCount(), mMaxVisible);
			// the deepest card first, so item 0 is drawn last, on top
			for (int i = count - 1; i >= 0; i--) {
				View card = mAdapter.getView(i, null, this);
				LayoutParams lp = card.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(card, -1, lp, true);
			}
			if (count > 0) {
				mTopCard = getChildAt(getChildCount() - 1);
				mTopCardListener = new FlingCardListener(this, mTopCard,
						mAdapter.getItem(0), mRotationDegrees);
				mTopCard.setOnTouchListener(mTopCardListener);
			}
		}
		int width = right - left - getPaddingLeft() - getPaddingRight();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		Rect container = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + width, getPaddingTop() + height);
		Rect r = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View card = getChildAt(i);
			LayoutParams lp = card.getLayoutParams();
			card.measure(getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
					lp.width), getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0,
					lp.height));
			int w = card.getMeasuredWidth();
			int h = card.getMeasuredHeight();
			Gravity.apply(Gravity.CENTER, w, h, container, r);
			card.layout(r.left, r.top, r.right, r.bottom);
		}
	}

	/** Called by the card listener when its card leaves to the given side. */
	void onCardExited(FlingCardListener listener, Object dataObject,
			boolean toLeft) {
		if (listener == mTopCardListener) {
			mTopCardListener = null;
		}
		if (listener.getCard() != null) {
			listener.getCard().setVisibility(View.INVISIBLE);
		}
		if (mFlingListener != null) {
			mFlingListener.removeFirstObjectInAdapter();
			if (toLeft) {
				mFlingListener.onLeftCardExit(dataObject);
			} else {
				mFlingListener.onRightCardExit(dataObject);
			}
			int count = mAdapter != null ? mAdapter.getCount() : 0;
			if (count <= mMinAdapterStack && !mAskedForMore) {
				mAskedForMore = true;
				mFlingListener.onAdapterAboutToEmpty(count);
			}
		}
	}

	/** Called by the card listener when its card is tapped. */
	void onCardClicked(Object dataObject) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClicked(0, dataObject);
		}
	}
}

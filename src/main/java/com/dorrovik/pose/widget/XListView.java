/*
 * Turns vertical drags into a growing header height and a pull-up total for the footer, and uses
 * flags so only one refresh and one load run at a time. mPullRefreshing is set on release in READY
 * and cleared by stopRefresh. mPullLoading is set by startLoadMore and cleared by stopLoadMore,
 * setPullLoadEnable(false) or setLoadMoreEmpty. Scroll events reach the list itself first and are
 * then passed to the listener given to setOnScrollListener.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovik.pose.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * Adds one header of its own (the refresh header) in the constructor and one footer in setAdapter.
 * Pulling the list down past the header's height refreshes; the footer loads more when it is tapped,
 * pulled up, or reached when scrolling stops.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	/**
	 * The header and footer share these states; READY means letting go will start the action, and
	 * LOADING means the action is running.
	 */
	private static final int STATE_LOADING = 2;
	/**
	 * Drag distance is divided by this, so an 18px drag grows the header by 10px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Raw pixels of upward pull, not scaled by density.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60dp in pixels, which is 120 at density 2; a header taller than this is READY.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set by setLoadMoreEmpty; it blocks every load until setPullLoadEnable clears it.
	 */
	private boolean mLoadMoreEmpty = false;

	private float mLastY = -1;
	/**
	 * Upward drag in pixels, summed since the last down while the last row is visible.
	 */
	private float mPullUp = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registers on super, so the list always gets scroll events; the override below only
		// stores the caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer takes its own clicks, so they never reach the list's OnItemClickListener.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only the first call adds the footer, so a later adapter reuses it.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** true also leaves the "no more" state. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mLoadMoreEmpty = false;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			setFooterState(mPullLoading ? STATE_LOADING : STATE_NORMAL);
		}
	}

	/** 没有更多数据：the footer says so and no longer loads. */
	public void setLoadMoreEmpty() {
		mPullLoading = false;
		mLoadMoreEmpty = true;
		mFooterContent.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_empty);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Shows the time of the last refresh, but only when a refresh was running.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
		}
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		if (mEnablePullLoad && !mLoadMoreEmpty) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Does not call super, so this list stays the real scroll listener and forwards the
		// events.
		mScrollListener = l;
	}

	/** The content's height is what shows of the header; it is 0 while idle. */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights become 0, so dragging up collapses the header fully.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// The same state returns early, so the hint is not set again on every move.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterContent.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mLoadMoreEmpty) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When there has been no DOWN since the last reset, the first event sets the start point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// The header follows the drag when pull refresh is on, no refresh is running, the
			// first row is visible, and the header already shows or the finger moves down; for
			// example, a 36px move adds 20px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(mHeaderContent.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the header at the top, and returning without calling super stops the list
				// from scrolling during the pull.
				setSelection(0);
				return true;
			}
			// Upward moves while the last row, the footer, is visible count toward the load pull.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
				if (mEnablePullLoad && !mPullLoading && !mLoadMoreEmpty) {
					setFooterState(mPullUp > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		default:
			mLastY = -1;
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// Letting go while READY starts a refresh and holds the header open at full
				// height; otherwise the header collapses unless a refresh is already running.
				if (mHeaderState == STATE_READY && mEnablePullRefresh && !mPullRefreshing) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else if (!mPullRefreshing) {
					setHeaderHeight(0);
				}
				// More than 50px of upward pull with the last row still visible loads the next
				// page on release.
				if (mPullUp > PULL_LOAD_MORE_DELTA && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				mPullUp = 0;
			}
			break;
		}
		// super still scrolls the list for every event except a header pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling to the footer loads the next page, as long as the list holds rows of its own.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh; stopRefresh must follow, since no refresh starts while one is
		 * running.
		 */
		public void onRefresh();

		/**
		 * Called once per load; stopLoadMore or setLoadMoreEmpty must follow.
		 */
		public void onLoadMore();
	}
}

/*
 * LinearLayoutForListView that shows at most mItemMaxCount adapter views and, if the adapter holds
 * more, appends one "more" TextView. init sizes the square items from AppData.SCREEN_WIDTH so that
 * nine items plus a cell 1.2 items wide fill one row. bindLinearLayout builds the children and
 * sets mHasMore and mTvMore, which hasMore and getMoreView report.
 */
package com.dorrovik.pose.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;

/**
 * 可以设置最大显示头像的LinearLayoutForListView,超过的用"更多"显示
 */
public class FixedAvatarListView extends LinearLayoutForListView {


	private int mItemMaxCount = 9;// item 最大个数
	private boolean mHasMore;

	private int mIvSize;
	private int mIvPadding;

	public FixedAvatarListView(Context context) {
		super(context);
		init();
	}

	public FixedAvatarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FixedAvatarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHasMore = false;
		mIvPadding = getResources().getDimensionPixelSize(R.dimen.padding_small);
		
		int rowWidth = AppData.SCREEN_WIDTH - mIvPadding;
		// Example: a row width of 1000 px gives (int)(1000 / 10.2) = 98 px per item.
		mIvSize = (int) (rowWidth / (mItemMaxCount + 1.2));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindLinearLayout() {
		mHasMore = false;
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			if (count == 0) {
				return;
			}
			LinearLayout.LayoutParams params;
			// Vertical lists use full-width rows. Horizontal lists use mIvSize squares, centred
			// vertically, and share one params object.
			if (getOrientation() == VERTICAL) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				params = new LinearLayout.LayoutParams(mIvSize, mIvSize);
				params.gravity = Gravity.CENTER_VERTICAL;
			}

			for (int i = 0; i < count; i++) {
				// Each item is built with a null convertView. A null item is skipped but still
				// uses up its index, so fewer than mItemMaxCount views can appear.
				View itemV = mAdapter.getView(i, null, this);
				if (itemV == null) {
					continue;
				}
				// Reaching the else branch means i is at least mItemMaxCount and below count, so
				// the adapter exceeds the limit. The loop stops after adding the "more" cell.
				if (i < mItemMaxCount) {
					addView(itemV, params);
				} else {
					if (count > mItemMaxCount) {
						TextView tv = new TextView(getContext());
						tv.setId(R.id.tvPraise);
						tv.setText(R.string.praise_more);
						tv.setTextSize(20);
						tv.setTextColor(getResources().getColor(R.color.common_text_gray));

						// The "more" cell is 1.2 items wide and 0.8 items tall. With 98 px items
						// that is 117 × 78.
						LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams((int) (1.2 * mIvSize), (int) (0.8 * mIvSize));

						addView(tv, tvParam);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.common_btn_bg_selector);
						mTvMore = tv;
						mHasMore = true;

					}
					break;
				}
			}
		}
	}

	private TextView mTvMore;

	public View getMoreView() {
		return mTvMore;
	}

	public boolean hasMore() {
		return mHasMore;
	}
}

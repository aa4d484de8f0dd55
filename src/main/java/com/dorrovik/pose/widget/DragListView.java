package com.dorrovik.pose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh list; the app only uses its listener interface (MyFansActivity).
 */
public class DragListView extends ListView {

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshLoadingMoreListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

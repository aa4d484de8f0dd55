/*
 * Shows an adapter's items as plain children of a LinearLayout, creating one view per item with no
 * recycling. setAdapter clears the children and rebuilds them. bindLinearLayout sizes each child
 * to fill the cross axis, splitting the width equally when horizontal, then notifies the dataset
 * listener.
 */
package com.dorrovik.pose.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dorrovik.pose.R;

/**
 * 使用LinearLayout去展示ListView的数据
 */
public class LinearLayoutForListView extends LinearLayout {
	protected ListAdapter mAdapter;
	private OnDatasetChangedListener mOnDatasetChangedListener;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LinearLayoutForListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LinearLayoutForListView(Context context) {
		super(context);
	}
	/**
	 * Requires a non-null adapter and appends to the existing children without clearing them. With
	 * zero items it returns before notifying the listener.
	 */
	public void bindLinearLayout(){
		int count =  mAdapter.getCount();
		if(count == 0){
			return ;
		}
		LayoutParams layoutParams ;
		if(getOrientation() == VERTICAL){
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}else{
			// Width 0 with weight 1 shares the horizontal space equally among the items.
			layoutParams = new LayoutParams(0,LayoutParams.MATCH_PARENT,1);
		}
		for(int i=0;i<count;i++){
		    View v = mAdapter.getView(i, null, this);
		    if(v != null){
		    	if(getOrientation() == HORIZONTAL){
		    		int padding = getResources().getDimensionPixelSize(R.dimen.activity_padding_small)/2;
		    		if(i==0){
		    			layoutParams.leftMargin = padding;
		    		}
		    		if(i==count-1){
		    			layoutParams.rightMargin = padding;
		    		}
		    	}
		    	// Each child gets its own copy of the params, and the margins are reset
		    	// afterwards, so only the first and last items get the half-padding edge margins;
		    	// a single item gets both.
		    	addView(v, new LayoutParams(layoutParams));
		    	layoutParams.leftMargin = layoutParams.rightMargin = 0;
		    }
		}
		if(mOnDatasetChangedListener != null){
			mOnDatasetChangedListener.onDatasetChanged();
		}
	}
	public ListAdapter getAdpater(){
		return mAdapter;
	}
	public void setAdapter(ListAdapter adpater){
		mAdapter = adpater;
		removeAllViews();
		bindLinearLayout();
	}

	public void setOnDatasetChangedListener(OnDatasetChangedListener listener) {
		mOnDatasetChangedListener = listener;
	}
	protected interface OnDatasetChangedListener{
		public void onDatasetChanged();
	}
}

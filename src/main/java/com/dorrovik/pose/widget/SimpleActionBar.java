/*
 * Wraps a title bar whose inflated layout must contain children with the ids left, right and
 * title. onFinishInflate looks these up, so every setter and getter depends on inflation having
 * finished. Clicks on the left view, and on the right view once an image or text is set, go
 * through one shared listener that forwards them to an OnActionClickedListener.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovik.pose.R;

/**
 * 简单的TitleBar
 */
public class SimpleActionBar extends RelativeLayout{
	public interface OnActionClickedListener{
		public void onLeftClick();
		public void onRightClick();
	}
	private View mLeft;
	private TextView mRight,mTitle;
	private OnActionClickedListener mListener;
	public SimpleActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SimpleActionBar(Context context) {
		super(context);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLeft = findViewById(R.id.left);
		mRight = (TextView) findViewById(R.id.right);
		mTitle = (TextView) findViewById(R.id.title);
		// Only the left view is clickable from inflation onward; setRightImage or setRightText
		// wires the right one.
		mLeft.setOnClickListener(mClickListener);
	}
	public void setLeftImage(int imageId) {
		mLeft.setBackgroundResource(imageId);
	}
    public void setRightImage(int imageId){
    	mRight.setBackgroundResource(imageId);
    	mRight.setOnClickListener(mClickListener);
    }
    public void setRightText(int strId){
		mRight.setText(strId);
		mRight.setOnClickListener(mClickListener);
		invalidate();
	}
	public void setTitle(int stringId) {
		mTitle.setText(stringId);
		invalidate();
	}
	public void setTitle(String title){
		mTitle.setText(title);
		invalidate();
	}
	public void setLeftVisibility(int visibility) {
		mLeft.setVisibility(visibility);
		invalidate();
	}
    public void setRightVisibility(int visibility){
    	mRight.setVisibility(visibility);
    	invalidate();
    }
    public View getLeftView(){
    	return mLeft;
    }
    public TextView getRightView(){
    	return mRight;
    }
    public TextView getTitleView(){
    	return mTitle;
    }
	public void setOnActionClickedListener(OnActionClickedListener listener) {
		mListener = listener;
	}
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no listener set, clicks are ignored; any clicked view other than mLeft counts
			// as the right action.
			if (mListener != null) {
				if (v == mLeft) {
					mListener.onLeftClick();
				} else {
					mListener.onRightClick();
				}
			}
		}
	};
}

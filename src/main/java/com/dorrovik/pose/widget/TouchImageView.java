/*
 * An ImageView with double-tap callbacks and helpers for pinch distance, frame scaling and clamped
 * repositioning. onTouchEvent returns false, so this view never consumes a touch stream itself.
 * The double-tap callbacks only log and leave the image as it is.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dorrovik.pose.common.AppData;

public class TouchImageView extends ImageView implements GestureDetector.OnDoubleTapListener{
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	static final int DOUBLE_CLICK_TIME_SPACE = 300;	//双击时间间隔
	private int mode = NONE;
	private int screenW,screenH;
	private float scale = 0.04f;
	private int imageHeight = 100;
	private Context context;
	private Matrix imgMatrix = null;//控件的Matrix，可以用于图片变形
	private float beforeLenght,afterLenght;//两触点距离
	private int start_x, start_y, stop_x, stop_y;//拖动时图片Left Top坐标点的变化
	private TranslateAnimation trans;//图片回弹所需的动画
	private int parentTop;//父控件的Top，用于图片回弹是的位移
	private int parentBottom;//父控件的底端，用于图片回弹时的位移
	float bigScale = 3f;//双击放大的倍数
	Boolean isBig = false;
	long lastClickTime = 0;
 
	public TouchImageView(Context context) {
		super(context);
	}

	/**
	 * Stores the given screen size and removes all padding.
	 */
	public TouchImageView(Context context,int w,int h) {
		super(context);
		setPadding(0, 0, 0, 0);
		this.screenW=w;
		this.screenH=h;
	}
 
    public TouchImageView(Context context, AttributeSet attrs) { 
         super(context, attrs);
    } 
    
	public void setParentSize(int parentTop,int parentbottom){
		this.parentTop=parentTop;
		this.parentBottom=parentbottom;
	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Measures the distance between the first two pointers; the event must carry at least two.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/** 处理缩放 */
	private void setScale(float w, int i) {
		// BIGGER grows each edge by width times w, with left stopped at 0: width 500 and w 0.04
		// give 20, but at left 10 the growth becomes 10 on every edge. SMALLER pulls left and
		// right in by width times w, and top and bottom by height times w.
		int raise_X = (int) (getWidth() * w);
		if (i == BIGGER){
			int left = getLeft() - (int) (getWidth() * w);
			if (left < 0){
				left = 0;
				raise_X = getLeft();
			}
			setFrame(left,
				getTop() - raise_X,
				getRight() + raise_X,
				getBottom() + raise_X);
		}
		else if (i == SMALLER){
			setFrame(getLeft() + (int) (getWidth() * w),
				getTop() + (int) (getHeight()*w), 
				getRight() - (int) (getWidth() * w),
				getBottom() - (int) (getHeight()*w)
				);
		}	
	}

	/** 处理拖动 */
	private void setPosition(int left, int top, int right, int bottom) {
		// Past the left edge, the view is pinned at 0 and made 100 density-scaled pixels wide.
		// Past the right screen edge, it is pinned to that edge and made imageHeight
		// density-scaled pixels wide. Top and bottom pass through unchanged.
		if(left<0){
			left=0;
			right=100*AppData.DENSITY;
		}else if(right>AppData.SCREEN_WIDTH){
			left = AppData.SCREEN_WIDTH-(imageHeight*AppData.DENSITY);
			right=AppData.SCREEN_WIDTH;
		}
		Log.i("setPosition", "setPosition:"+left+"--"+top+"--"+right+"--"+bottom);
		layout(left, top, right, bottom);
	}

	/** 处理双击 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.i("setPosition", "onDoubleTap");
		return false;
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.i("setPosition", "onDoubleTap");
		// Returning true marks the double tap as handled.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}

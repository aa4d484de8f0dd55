/*
 * Plays a floating like-icon animation on an ImageView added to the activity's root_layout. The
 * icon scales up from 0.6 to full size over 400 ms. Over the next 600 ms it shrinks to 0.2 while
 * following three points from above the begin view toward the end view, and it is removed when the
 * set ends. The window positions of both views come from initPosition, which playPraiseAnimation
 * calls itself.
 */
package com.dorrovik.pose.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.util.BaseUtil;

import java.util.ArrayList;

public class PraiseAnimate {
	private final static long APPEAR_DURATION=400;
	private final static long TRANSLATE_DURATION=600;
	private ImageView imageView;
	private View view_begin, view_end;
	public int[] startP = null;
	public int[] endP = null;
	public PraiseAnimate(View view,View view2) {
		view_begin = view;
		view_end = view2;
	}
	/**初始化起止位置*/
	public void initPosition(Activity context) {
		startP = new int[2];
		endP = new int[2];
		view_begin.getLocationInWindow(startP);
		view_end.getLocationInWindow(endP);
	}
	/**播放点赞动画*/
	public void playPraiseAnimation(Activity context) {
		Bitmap bitmap = null;
		try {
			// A decode failure is swallowed and the animation is skipped without notice.
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_zan_large);
		} catch (Exception e) {
		}
		if (bitmap == null) {
			return;
		}
		// 设定初始值和目标值
		initPosition(context);
		final ViewGroup rootLayout = (ViewGroup) context
				.findViewById(R.id.root_layout);
		if (rootLayout != null) {
			try {
				// An image view still present from an earlier play is reused and restarted rather
				// than adding a second one.
				if (imageView == null) {
					imageView = new ImageView(context);
					imageView.setImageBitmap(bitmap);
					rootLayout.addView(imageView);
				}
			} catch (Exception e) {
			}
		}
		if (imageView == null) {
			return;
		}
		// 起始值的绝对位置
		float startX = BaseUtil.getScreenWidth(context) / 2
				- bitmap.getWidth() / 2;
		float startY = startP[1] + view_begin.getHeight() / 2 - 100;
		// 结束值的绝对位置
		float endX = endP[0] + view_end.getWidth() / 4;
		float endY = endP[1] - view_end.getHeight() / 4;
		// 弹出动画
		ScaleAnimation appearScaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f);
		appearScaleAnimation.setDuration(APPEAR_DURATION);
		appearScaleAnimation.setFillAfter(false);
		// 运动
		// 1.缩放处理
		ScaleAnimation tralateScaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f);
		tralateScaleAnimation.setDuration(TRANSLATE_DURATION);
		tralateScaleAnimation.setStartOffset(APPEAR_DURATION);
		// 2.贝塞尔曲线处理
		ArrayList<PointF> pointFs = new ArrayList<PointF>();
		pointFs.add(new PointF(startX, startY));
		// The middle point lies halfway from endX to the screen's right edge (endX 200 on a 1080
		// px screen gives 640) and a fifth of startY below endY.
		pointFs.add(new PointF(endX + (BaseUtil.getScreenWidth(context) - endX)/2, endY + startY/5f));
		pointFs.add(new PointF(endX, endY));
		BezierAnimation tralateBezierAnimation = new BezierAnimation(pointFs);
		tralateBezierAnimation.setDuration(TRANSLATE_DURATION);
		tralateBezierAnimation.setStartOffset(APPEAR_DURATION);
		// 动画集合
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(appearScaleAnimation);
		animationSet.addAnimation(tralateScaleAnimation);
		animationSet.addAnimation(tralateBezierAnimation);
		imageView.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the field makes the next play create a fresh view.
				rootLayout.removeView(imageView);
				imageView = null;
			}
		});
	}
}

package com.dorrovik.pose.widget.swipecards;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener of the top card of a SwipeFlingAdapterView. The card follows the finger and
 * tilts; let go past a quarter of the stack's width it leaves to that side, otherwise it goes
 * back. A touch that hardly moves is a tap. selectLeft/selectRight take the card off by code.
 */
public class FlingCardListener implements View.OnTouchListener {

	private final SwipeFlingAdapterView mParent;
	private final View mCard;
	private final Object mDataObject;
	private final float mRotationDegrees;
	private float mDownX;
	private float mDownY;
	private boolean mExited = false;

	FlingCardListener(SwipeFlingAdapterView parent, View card,
			Object dataObject, float rotationDegrees) {
		mParent = parent;
		mCard = card;
		mDataObject = dataObject;
		mRotationDegrees = rotationDegrees;
	}

	View getCard() {
		return mCard;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mExited) {
			return false;
		}
		float dx = event.getRawX() - mDownX;
		float dy = event.getRawY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			v.setTranslationX(dx);
			v.setTranslationY(dy);
			v.setRotation(mRotationDegrees * dx / Math.max(1, mParent.getWidth()));
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			if (dx < -mParent.getWidth() / 4f) {
				selectLeft();
			} else if (dx > mParent.getWidth() / 4f) {
				selectRight();
			} else {
				resetCard(v);
				if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
					mParent.onCardClicked(mDataObject);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			resetCard(v);
			break;
		}
		return true;
	}

	private void resetCard(View v) {
		v.setTranslationX(0);
		v.setTranslationY(0);
		v.setRotation(0);
	}

	public void selectLeft() {
		exit(true);
	}

	public void selectRight() {
		exit(false);
	}

	private void exit(boolean toLeft) {
		if (mExited) {
			return;
		}
		mExited = true;
		if (mCard != null) {
			mCard.setTranslationX(toLeft ? -mParent.getWidth() : mParent.getWidth());
		}
		mParent.onCardExited(this, mDataObject, toLeft);
	}
}

/*
 * Builds one Dialog from the given view with the app's dialog style and window animation, and a
 * touch outside it closes it. setGravity and setFullWidth change where the dialog's window sits
 * and how wide it is.
 */
package com.dorrovik.pose.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorrovik.pose.R;

/**
 * A dialog that shows the given content view, e.g. the share sheet at the bottom of the screen.
 */
public class DialogView {
	private Activity mActivity;
	private Dialog mDialog;

	public DialogView(Activity activity, View content) {
		mActivity = activity;
		mDialog = new Dialog(activity, R.style.dialog_view_theme);
		mDialog.setContentView(content);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setWindowAnimations(R.style.dialog_view_animation);
	}

	public void setGravity(int gravity) {
		mDialog.getWindow().setGravity(gravity);
	}

	public void setFullWidth(boolean full) {
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The changed attributes take effect once they are set back on the window.
		lp.width = full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	public void showDialog() {
		// Does nothing while the activity is finishing or the dialog is already shown, so repeated
		// calls have no effect.
		if (!mActivity.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void disMissDialog() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

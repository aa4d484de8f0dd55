/*
 * Builds a full-screen translucent dialog from a fixed layout with a title, a content text, an OK
 * button and a cancel button. The constructor creates the dialog and sets its layout, so the text,
 * background and colour setters can run before showDialog and act directly on the views in that
 * layout. showDialog then wires the buttons, the overlay and the back key, and shows the dialog.
 * The helper exists until it is dropped, and the same dialog is reused if showDialog is called
 * again. OnDialogClickListener reports which button closed the dialog.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrovik.pose.R;

public class DialogHelper {
    /**
     * Used to create the dialog and, in showDialog, to skip showing it when this activity is
     * finishing.
     */
    private Activity mContext;
    private Dialog mDialog;
    public DialogHelper(Activity context) {
        mContext = context;
        // The translucent no-title theme lets the layout's own overlay view cover the screen, and
        // that overlay closes the dialog when tapped.
        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_interact);
    }

    /**
     * Null or empty titles are ignored, so the layout's default title stays; the resource-id
     * overload below has no such check.
     */
    public void setDialogTitle(String title){
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) mDialog.findViewById(R.id.dialog_title);
            textView.setText(title);
        }
    }

    public void setDialogTitle(int titleId){
        TextView textView = (TextView) mDialog.findViewById(R.id.dialog_title);
        textView.setText(titleId);
    }

    /**
     * Null or empty text is ignored and the current content is kept.
     */
    public void setDialogContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            TextView textView = (TextView) mDialog.findViewById(R.id.dialog_content);
            textView.setText(content);
        }
    }

    public void setDialogContent(int contentId) {
        TextView textView = (TextView) mDialog.findViewById(R.id.dialog_content);
        textView.setText(contentId);
    }

    /**
     * Empty text keeps the button's existing label.
     */
    public void setDialogOkBtnText(String str) {
        if (!TextUtils.isEmpty(str)) {
            Button btn = (Button) mDialog.findViewById(R.id.dialog_positive);
            btn.setText(str);
        }
    }

    public void setDialogOkBtnText(int titleId) {
        Button btn = (Button) mDialog.findViewById(R.id.dialog_positive);
        btn.setText(titleId);
    }

    public void setDialogOkBtnBg(int resId){
        Button btn = (Button) mDialog.findViewById(R.id.dialog_positive);
        btn.setBackgroundResource(resId);
    }


    public void setDialogCancelBtnBg(int resId){
        Button btn = (Button) mDialog.findViewById(R.id.dialog_negative);
        btn.setBackgroundResource(resId);
    }

    /**
     * Empty text keeps the cancel button's existing label.
     */
    public void setDialogCancelBtnText(String str) {
        if (!TextUtils.isEmpty(str)) {
            Button btn = (Button) mDialog.findViewById(R.id.dialog_negative);
            btn.setText(str);
        }
    }

    public void setDialogCancelBtnText(int titleId) {
        Button btn = (Button) mDialog.findViewById(R.id.dialog_negative);
        btn.setText(titleId);
    }

    public void setDialogOkBtnTextColor(ColorStateList list) {
        Button btn = (Button) mDialog.findViewById(R.id.dialog_positive);
        btn.setTextColor(list);
    }

    public void setDialogCancelBtnTextColor(ColorStateList list){
        Button btn = (Button) mDialog.findViewById(R.id.dialog_negative);
        btn.setTextColor(list);
    }

    public boolean isDialogShowing() {
        return mDialog.isShowing();
    }

    /**
     * Every call sets the click and key listeners again, so the listener passed last is the one
     * that gets called. The listener may be null: the buttons then still close the dialog but
     * report nothing.
     */
    public void  showDialog(final OnDialogClickListener listener) {
        mDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog as showing.
                if (listener != null) {
                    listener.onOkPressed();
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelPressed();
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        
        // A tap on the overlay closes the dialog without calling either callback.
        mDialog.findViewById(R.id.overlay_dialog).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses directly; returning false leaves the key event unconsumed, so the
                // dialog's default key handling still runs after this.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        // Showing a dialog over an activity that is finishing can fail with a window token error,
        // so in that case, or when the dialog is already showing, nothing is shown.
        if (mDialog != null && !mDialog.isShowing() && !mContext.isFinishing()) {
            mDialog.show();
        }
    }

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if (mDialog != null) {
			mDialog.setOnDismissListener(onDismissListener);
		}
	}
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }
    public interface OnDialogClickListener {
        public void onOkPressed();
        public void onCancelPressed();
    }

}

/*
 * Shows a prompt built on DialogHelper that asks the user to log in. OK opens the login screen
 * from the given activity, and cancel only closes the dialog.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.content.Intent;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.LoginActivity;

public class DialogUtil {

    public static void showLoginDialog(final Activity activity) {
        final DialogHelper dialog = new DialogHelper(activity);
        dialog.setDialogContent(R.string.dialog_rate_hint);
        // Both calls write to the same content view, so this login hint is the text that gets
        // shown.
        dialog.setDialogContent(R.string.dialog_login_hint);
        dialog.setDialogOkBtnText(R.string.dialog_login);
        dialog.setDialogCancelBtnText(R.string.dialog_login_cancel);
        dialog.showDialog(new DialogHelper.OnDialogClickListener() {
            
            @Override
            public void onOkPressed() {
                // DialogHelper dismisses the dialog after this callback returns, so the login
                // screen starts while the dialog is still closing.
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
            
            @Override
            public void onCancelPressed() {
            }
        });
    }
}

/*
 * Stands in for the QQ open SDK's com.tencent.connect.UserInfo: the profile of the session's user,
 * as Tencent.setSignedInUser named it. It cancels when that user is gone and answers an error when
 * the session is not valid. Answers arrive on the main thread.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		final JSONObject info = valid ? Tencent.userInfoOf(token.getOpenId()) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError(100030, "session not valid", null));
				} else if (info == null) {
					listener.onCancel();
				} else {
					listener.onComplete(info);
				}
			}
		});
	}
}

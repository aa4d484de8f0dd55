/*
 * Stands in for the QQ open SDK's com.tencent.connect.auth.QQAuth: it reads the session that
 * Tencent.login of the same app id set.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = QQToken.of(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}
}

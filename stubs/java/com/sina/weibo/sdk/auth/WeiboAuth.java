/*
 * Stands in for the Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuth (Weibo sign-in). No Weibo app
 * or server is asked: the user who signs in is the one setSignedInUser named (set by a test or by
 * the start); with none set, authorisation cancels.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private static String signedInUid;
	private static String signedInToken;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/**
	 * The Weibo user (uid and access token) who signs in next; a null uid means no one.
	 */
	public static synchronized void setSignedInUser(String uid, String accessToken) {
		signedInUid = uid;
		signedInToken = accessToken;
	}

	/**
	 * The authorisation answer as the SDK hands it over, or null when no one is signed in.
	 */
	public static synchronized android.os.Bundle signedInValues() {
		if (signedInUid == null) {
			return null;
		}
		android.os.Bundle values = new android.os.Bundle();
		values.putString("uid", signedInUid);
		values.putString("access_token", signedInToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		return values;
	}
}

/*
 * Stands in for the QQ open SDK's com.tencent.tauth.Tencent (QQ sign-in). No QQ app or server is
 * asked: login answers with the user that setSignedInUser named (set by a test or by the start),
 * and cancels when none is set. Answers arrive on the main thread, as the SDK delivers them.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private static String signedInOpenId;
	private static String signedInNickname;
	private static String signedInFigureUrl;

	private final QQToken token;

	private Tencent(String appId) {
		token = QQToken.of(appId);
	}

	/**
	 * The QQ user who signs in next; a null openId means no one (login then cancels).
	 */
	public static synchronized void setSignedInUser(String openId, String nickname, String figureUrl) {
		signedInOpenId = openId;
		signedInNickname = nickname;
		signedInFigureUrl = figureUrl;
	}

	/**
	 * The profile of the signed-in user with the given open id as the user info reply, or null.
	 */
	public static synchronized JSONObject userInfoOf(String openId) {
		if (signedInOpenId == null || !signedInOpenId.equals(openId)) {
			return null;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("ret", 0);
			info.put("msg", "");
			info.put("nickname", signedInNickname);
			info.put("figureurl_qq_2", signedInFigureUrl);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openId;
		synchronized (Tencent.class) {
			openId = signedInOpenId;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onCancel();
					return;
				}
				String accessToken = UUID.randomUUID().toString().replace("-", "");
				token.set(openId, accessToken, EXPIRES_IN);
				try {
					JSONObject response = new JSONObject();
					response.put("ret", 0);
					response.put("openid", openId);
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
					listener.onComplete(response);
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}
}

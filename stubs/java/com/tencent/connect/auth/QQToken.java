/*
 * Stands in for the QQ open SDK's com.tencent.connect.auth.QQToken: the session of one app id
 * (open id and access token), shared by QQAuth and Tencent.
 */
package com.tencent.connect.auth;

import java.util.HashMap;
import java.util.Map;

public class QQToken {

	private static final Map<String, QQToken> sessions = new HashMap<String, QQToken>();

	private final String appId;
	private String openId;
	private String accessToken;
	private long expiresTime;

	private QQToken(String appId) {
		this.appId = appId;
	}

	/**
	 * The one session of the given app id.
	 */
	public static synchronized QQToken of(String appId) {
		QQToken token = sessions.get(appId);
		if (token == null) {
			token = new QQToken(appId);
			sessions.put(appId, token);
		}
		return token;
	}

	public synchronized void set(String openId, String accessToken, long expiresInSeconds) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresTime = System.currentTimeMillis() + expiresInSeconds * 1000;
	}

	public String getAppId() {
		return appId;
	}

	public synchronized String getOpenId() {
		return openId;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}
}

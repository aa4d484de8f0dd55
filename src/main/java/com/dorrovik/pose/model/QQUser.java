package com.dorrovik.pose.model;

/**
 * The QQ user info reply.
 */
public class QQUser {

	private String nickname;
	private String figureurl_qq_2;

	public String getNickname() {
		return nickname;
	}
	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}
}

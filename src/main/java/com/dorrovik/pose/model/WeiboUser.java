/*
 * Maps the fields the app reads from a Weibo user reply: the numeric id, the display name and the
 * large avatar URL.
 */
package com.dorrovik.pose.model;

/**
 * The Weibo user (users/show reply).
 */
public class WeiboUser {

	private long id;
	private String name;
	private String avatar_large;

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getAvatar_large() {
		return avatar_large;
	}
}

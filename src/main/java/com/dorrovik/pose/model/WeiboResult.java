package com.dorrovik.pose.model;

/**
 * The Weibo reply to a posted status. Nothing reads its fields.
 */
public class WeiboResult {

	private long id;

	public long getId() {
		return id;
	}
}

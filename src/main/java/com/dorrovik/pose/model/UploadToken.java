package com.dorrovik.pose.model;

/**
 * The upload token the server issues for one photo upload.
 */
public class UploadToken {

	private String token;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}

package com.dorrovik.pose.model;

/**
 * The envelope of every own-server reply: {"error":int, "msg":string, "data":T}. error 0 means
 * success. A bean that the app makes itself (ThreadManager: offline, unknown task) starts with
 * error -1, so it never reads as success.
 */
public class ResponseBean<T> {

	private int error = -1;
	private String msg;
	private T data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}

/*
 * Serializable result of an update check: flags for whether an update exists and whether it is
 * forced, a change log, a URL and a YunSwitch of remote switches.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable {


	private static final long serialVersionUID = 1L;
	/**
	 * force is a String while update is an int, so compare force with "1" and update with 1.
	 */
	private String force; // 0不强制更新 1 强制更新
	private String log;   // 新加功能介绍
	private int update;   // 0 无更新   1有更新
	private String url;
	private YunSwitch control;//控制开关
	
	public String getForce() {
		return force;
	}
	public void setForce(String force) {
		this.force = force;
	}
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public YunSwitch getControl() {
		return control;
	}
	public void setControl(YunSwitch control) {
		this.control = control;
	}

	
	
}

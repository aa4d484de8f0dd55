/*
 * Describes one recommended user by id, name and head picture, with a checked flag that can be
 * toggled through setChecked.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

/**
 * A user recommended to a new account. Every one starts checked.
 */
public class RecUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String head_pic;
	/**
	 * Starts as true, so every user in a freshly built list is selected until it is unchecked.
	 */
	private boolean checked = true;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHead_pic() {
		return head_pic;
	}
	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

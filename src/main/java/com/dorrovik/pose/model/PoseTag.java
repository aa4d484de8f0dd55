package com.dorrovik.pose.model;

import java.io.Serializable;

/**
 * A tag inside a pose category. The camera uses tag_id -1 and -2 for its own entries.
 */
public class PoseTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tag_id;
	private String tag_name;

	public int getTag_id() {
		return tag_id;
	}
	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}
	public String getTag_name() {
		return tag_name;
	}
	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}

/*
 * Holds one hot search tag by its name alone.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

/**
 * A hot search tag.
 */
public class RecTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds one pose category as an id, a display name and a picture URL; the no-argument constructor
 * leaves all three unset, and no setter fills them later.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

/**
 * A pose category of the camera (women, men, children, couples ...).
 */
public class Cate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String pic_url;

	public Cate() {
	}

	public Cate(int id, String name, String pic_url) {
		this.id = id;
		this.name = name;
		this.pic_url = pic_url;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPic_url() {
		return pic_url;
	}
}

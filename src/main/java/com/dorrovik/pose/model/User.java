/*
 * Holds one user profile as the server sends it: id, name, head picture, vip level, follow and new
 * flags, and follow and fan counts. It is also the element type of Photo's list of users who liked
 * a photo.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String head_pic;
	private int vip;
	private int isfollowed;
	private int isnew;
	/**
	 * photo_num is a string while follows and fans are ints, so any code that shows or compares
	 * the photo count must parse it first.
	 */
	private String photo_num;
	private int follows;
	private int fans;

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
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public int getIsfollowed() {
		return isfollowed;
	}
	public void setIsfollowed(int isfollowed) {
		this.isfollowed = isfollowed;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	public String getPhoto_num() {
		return photo_num;
	}
	public void setPhoto_num(String photo_num) {
		this.photo_num = photo_num;
	}
	public int getFollows() {
		return follows;
	}
	public void setFollows(int follows) {
		this.follows = follows;
	}
	public int getFans() {
		return fans;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
}

/*
 * Carries one comment on a photo as plain strings: its own id, the photo it belongs to (pid), the
 * text, the creation time, and the id, name and head picture of both the sender and the user it
 * replies to. Every field is a string, so ids and the time stay unparsed and any conversion is
 * left to the code that reads them.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

/**
 * A message or comment on a photo. reply_uid equals AppData.REPLY_NONE when it replies to no one.
 */
public class Message2 implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids are strings, not numbers, so comparing two of them needs equals rather than ==.
	 */
	private String id;
	private String pid;
	private String content;
	private String create_time;// unix 秒
	private String from_uid;
	private String from_username;
	private String from_head_pic;
	private String reply_uid;
	/**
	 * reply_uname and reply_head_pic describe the user named by reply_uid, but nothing here ties
	 * the three together; setting one leaves the others as they were.
	 */
	private String reply_uname;
	private String reply_head_pic;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getFrom_uid() {
		return from_uid;
	}
	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}
	public String getFrom_username() {
		return from_username;
	}
	public void setFrom_username(String from_username) {
		this.from_username = from_username;
	}
	public String getFrom_head_pic() {
		return from_head_pic;
	}
	public void setFrom_head_pic(String from_head_pic) {
		this.from_head_pic = from_head_pic;
	}
	public String getReply_uid() {
		return reply_uid;
	}
	public void setReply_uid(String reply_uid) {
		this.reply_uid = reply_uid;
	}
	public String getReply_uname() {
		return reply_uname;
	}
	public void setReply_uname(String reply_uname) {
		this.reply_uname = reply_uname;
	}
	public String getReply_head_pic() {
		return reply_head_pic;
	}
	public void setReply_head_pic(String reply_head_pic) {
		this.reply_head_pic = reply_head_pic;
	}
}

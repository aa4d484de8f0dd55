/*
 * Holds one photo item as the server sends it, plus a list position used only on the client. merge
 * lets a newer copy of the same item refresh one that is already held. Text and list fields are
 * taken from the newer copy only when they are non-null, and the id only when it is non-zero. vip,
 * the counters and the flags are always overwritten. merge never touches position, so an item
 * keeps its place in the list.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;
import java.util.List;

public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String uid;
	private String username;
	private String head_pic;
	private int vip;
	private String pic_url;// 图片地址，不带 /small.jpg 等后缀
	private String pic_content;
	private String tag;
	private String cid;// 收藏记录id，仅收藏列表有
	private String create_time;// unix 秒
	private int good_num;
	private int comment_num;
	private int collect_num;
	private int is_zan;
	private int is_collect;
	/**
	 * Users who liked the photo; merge treats null here as unset and keeps its own list.
	 */
	private List<User> good_list;
	private int position;// 仅客户端使用：列表中的位置

	/**
	 * Copies the fields of the given photo into this one. Texts that the other photo lacks are
	 * kept. A null photo or this photo itself changes nothing.
	 */
	public void merge(Photo other) {
		if (other == null || other == this) {
			return;
		}
		// An id of 0 counts as unset, so a newer copy without an id keeps the old one.
		if (other.id != 0) {
			id = other.id;
		}
		if (other.uid != null) {
			uid = other.uid;
		}
		if (other.username != null) {
			username = other.username;
		}
		if (other.head_pic != null) {
			head_pic = other.head_pic;
		}
		// vip and the ints below have no unset value, so they are copied even when the other copy
		// holds 0. For example, merging a copy with good_num 0 into one with 12 leaves 0.
		vip = other.vip;
		if (other.pic_url != null) {
			pic_url = other.pic_url;
		}
		if (other.pic_content != null) {
			pic_content = other.pic_content;
		}
		if (other.tag != null) {
			tag = other.tag;
		}
		if (other.cid != null) {
			cid = other.cid;
		}
		if (other.create_time != null) {
			create_time = other.create_time;
		}
		good_num = other.good_num;
		comment_num = other.comment_num;
		collect_num = other.collect_num;
		is_zan = other.is_zan;
		is_collect = other.is_collect;
		// The reference itself is taken, so afterwards both photos share one list, and a change
		// made through either one shows in both.
		if (other.good_list != null) {
			good_list = other.good_list;
		}
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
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
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getPic_content() {
		return pic_content;
	}
	public void setPic_content(String pic_content) {
		this.pic_content = pic_content;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getGood_num() {
		return good_num;
	}
	public void setGood_num(int good_num) {
		this.good_num = good_num;
	}
	public int getComment_num() {
		return comment_num;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	public int getCollect_num() {
		return collect_num;
	}
	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}
	public int getIs_zan() {
		return is_zan;
	}
	public void setIs_zan(int is_zan) {
		this.is_zan = is_zan;
	}
	public int getIs_collect() {
		return is_collect;
	}
	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}
	public List<User> getGood_list() {
		return good_list;
	}
	public void setGood_list(List<User> good_list) {
		this.good_list = good_list;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}

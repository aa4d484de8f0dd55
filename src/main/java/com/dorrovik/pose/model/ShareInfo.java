package com.dorrovik.pose.model;

/**
 * What is shared: link, title, summary and the path of the picture. type 1 means the picture is
 * the logo, 0 a real picture.
 */
public class ShareInfo {

	private String url;
	private String title;
	private String summary;
	private String imgPath;
	private int type;

	public ShareInfo(String url, String title, String summary, String imgPath) {
		this.url = url;
		this.title = title;
		this.summary = summary;
		this.imgPath = imgPath;
	}

	public String getUrl() {
		return url;
	}
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public String getImgPath() {
		return imgPath;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}

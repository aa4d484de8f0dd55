/*
 * Serializable bundle of remote on/off switches plus two int bounds for the banner ad. The field
 * names keep their underscores, and each getter and setter repeats them.
 */
package com.dorrovik.pose.model;

import java.io.Serializable;

public class YunSwitch implements Serializable
{

	private static final long serialVersionUID = 8235278519119403453L;
	/**
	 *对外的开关映射 
	 */
	private Boolean secret_mirror;//神秘镜像编辑开关
	/**
	 * Every switch is a Boolean wrapper, so an unset one is null, and unboxing it in a condition
	 * throws NullPointerException.
	 */
	private Boolean recommend_apps;//推荐应用页面的开关
	private Boolean wenjuan;//问卷开关
	private Boolean ad_welcome;//开屏页面广告开关
	private Boolean ad_banner;//首页Banner广告开关
	/**
	 * These plain ints default to 0 when unset, and nothing checks that begin is not greater than
	 * end.
	 */
	private int ad_banner_begin;
	private int ad_banner_end;
	
	
	/**
	 * May return null, so use Boolean.TRUE.equals(getSecret_mirror()) to treat an unset switch as
	 * off.
	 */
	public Boolean getSecret_mirror() {
		return secret_mirror;
	}
	public void setSecret_mirror(Boolean secret_mirror) {
		this.secret_mirror = secret_mirror;
	}
	public Boolean getRecommend_apps() {
		return recommend_apps;
	}
	public void setRecommend_apps(Boolean recommend_apps) {
		this.recommend_apps = recommend_apps;
	}
	public Boolean getWenjuan() {
		return wenjuan;
	}
	public void setWenjuan(Boolean wenjuan) {
		this.wenjuan = wenjuan;
	}
	public Boolean getAd_welcome() {
		return ad_welcome;
	}
	public void setAd_welcome(Boolean ad_welcome) {
		this.ad_welcome = ad_welcome;
	}
	public Boolean getAd_banner() {
		return ad_banner;
	}
	public void setAd_banner(Boolean ad_banner) {
		this.ad_banner = ad_banner;
	}
	public int getAd_banner_begin() {
		return ad_banner_begin;
	}
	public void setAd_banner_begin(int ad_banner_begin) {
		this.ad_banner_begin = ad_banner_begin;
	}
	public int getAd_banner_end() {
		return ad_banner_end;
	}
	public void setAd_banner_end(int ad_banner_end) {
		this.ad_banner_end = ad_banner_end;
	}

	
	
}

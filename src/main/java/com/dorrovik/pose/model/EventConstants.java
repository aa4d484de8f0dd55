/*
 * Fixed string identifiers for tracked user actions. EID_ constants name events by screen or
 * control, and EKEY_ constants are attribute keys and the values paired with them. Only the string
 * values are recorded, so renaming a constant is harmless, but editing a value separates its data
 * from what was recorded before.
 */
package com.dorrovik.pose.model;

public class EventConstants {

	/**
	 * Login events, one for each login route plus one for skipping login.
	 */
	public static final String EID_LOGIN_NO = "login_no_login";
	public static final String EID_LOGIN_QQ = "login_qq";
	public static final String EID_LOGIN_WEIBO = "login_weibo";

	public static final String EID_REC_POSE = "pose_rec";
	public static final String EID_REC_COLLECT_POSE = "pose_rec_collect";

	// 镜子页面
	public static final String EID_MIRROR_MIRROR_NEXT = "mirror_next";
	public static final String EID_MIRROR_MIRROR_ZAN = "mirror_zan";
	public static final String EID_MIRROR_MIRROR_DETAIL = "mirror_enter_detail";
	public static final String EID_MIRROR_MIRROR_SLIDING = "mirror_sliding_next";
	/**
	 * The mysterious-mirror button and its confirm and cancel choices form one flow, and all three
	 * ids are needed to follow it.
	 */
	public static final String EID_MIRROR_MYSTERIOUS="btn_mysterious_mirror";
	public static final String EID_MIRROR_MYSTERIOUS_CONFIRM="btn_mysterious_confirm";
	public static final String EID_MIRROR_MYSTERIOUS_CANCLE="btn_mysterious_cancle";

	public static final String EID_MIRROR_MIRROR_BLOCK = "block_mirror";

	// 照片详情页
	public static final String EID_PHOTO_VIEW = "photo_view";

	// 动作详情页
	public static final String EID_DETAIL_POSE_NEXT = "detail_next";

	// 相机页
	public static final String EID_CAMERA_OBJECT_ = "camera_object_";
	public static final String EID_TAKE_PIC = "btn_take_picture";
	public static final String EID_BTN_EXIT = "btn_exit";
	public static final String EID_SWITCH_CAMERA = "btn_camera_switch";

	// 分享页
	public static final String EID_SHARE_WEIPOSE = "share_weipose";
	public static final String EID_SHARE_WEIXIN = "share_weixin";
	public static final String EID_SHARE_WEIBO = "share_weibo";
	public static final String EID_SHARE_MODEL_WEIXIN = "share_model_weixin";
	/**
	 * Constant names here do not always match their values: share_friends and share_down lack the
	 * share_model_ prefix, so search by value rather than by name.
	 */
	public static final String EID_SHARE_MODEL_FRIENDS = "share_friends";
	public static final String EID_SHARE_MODEL_WEIBO = "share_model_weibo";
	public static final String EID_SHARE_MODEL_DOWNLOAD = "share_down";

	/**
	 * Button ids whose names are not tied to a screen.
	 */
	public static final String EID_BTN_ZAN = "btn_zan";
	public static final String EID_BTN_COLLECT = "btn_collect";
	public static final String EID_BTN_ADD_FRIEND = "btn_add_friend";
	public static final String EID_BTN_SEARCH_POSE = "btn_search";

	/**
	 * One event per tab, all with the tab_ prefix.
	 */
	public static final String EID_TAB_FEED = "tab_feed";
	public static final String EID_TAB_DISCOVER = "tab_discover";
	public static final String EID_TAB_SEARCH = "tab_search";
	public static final String EID_TAB_MY = "tab_my";
	public static final String EID_TAB_CAMERA = "tab_camera";

	// 发现页
	public static final String EID_DISCOVER_UPLOAD_PHOTO = "discover_upload";
	public static final String EID_DISCOVER_ADD_FRIEND = "discover_add_friend";
	public static final String EID_DISCOVER_APPS = "recommend_apps";

	// 点击事件发生时，所处页面名称的category key
	public static final String EKEY_POSITION = "position";

	/**
	 * EKEY_TYPE is a key, and the three constants after it are values for it.
	 */
	public static final String EKEY_TYPE = "type";
	public static final String EKEY_TYPE_PHOTOVIEW = "photoView";
	public static final String EKEY_TYPE_CAMERA = "camera";
	public static final String EKEY_TYPE_ADDFRIEND = "addfriend";

	// 页面名称的category value.
	public static final String EKEY_POSITION_FEEDFRAGMENT = "feedfragment";
	/**
	 * Only these two positions are defined here, so other pages have no value constant.
	 */
	public static final String EKEY_POSITION_DISCOVER = "discover";

}

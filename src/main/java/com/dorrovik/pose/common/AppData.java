package com.dorrovik.pose.common;

/**
 * Values of the device and of the current session. MyApplication fills them at start; UID follows
 * the saved user and is LOGIN_NONE when no one is logged in.
 */
public class AppData {

	public static final String LOGIN_NONE = "0";
	// reply_uid of a comment that replies to no one
	public static final String REPLY_NONE = "0";

	public static String UID = LOGIN_NONE;

	public static int SCREEN_WIDTH;
	public static int DENSITY = 1;
	public static String HWID = "";// 设备ID
	public static String NETWORKTYPE = "";// 网络类型
	public static String MODEL = "";// 手机机型
	public static String OS = "";// 系统版本
	public static String VERSIONCODE = "";

	// 上一条评论及其时间，防止重复提交
	public static String LAST_COMMENT;
	public static long LAST_COMMENT_TIME;

	// 是否使用前置摄像头
	public static boolean isUseFFC = false;
}

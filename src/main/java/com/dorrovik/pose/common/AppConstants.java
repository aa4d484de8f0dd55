package com.dorrovik.pose.common;

import android.os.Environment;

import java.io.File;

/**
 * Fixed settings. The server address, the photo domain and Weibo's user API are settings that a
 * run or a test may point elsewhere; the YUN_SWITCH_* values are set from the update reply (UpdateChecker).
 */
public class AppConstants {

	// API 服务器 (host[:port])
	public static String BASE_REQUEST_URL = "localhost:8080";
	public static String BASE_PATH = "index.php";
	// 图片服务器 (host[:port])
	public static String photo_domain = "localhost:8080";
	// 微博用户接口 (scheme://host[:port]/path)
	public static String WEIBO_API_URL = "https://api.weibo.com/2";
	// 上传图片的token
	public static String photo_uptoken;

	public static final String SD_APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "pose" + File.separator;

	public static final String[] SCAN_TYPES = { "image/jpeg" };

	// 云端开关
	public static boolean YUN_SWITCH_RECOMMEND_APPS = false;
	public static boolean YUN_SWITCH_MIRROR_SECRET = false;
	public static boolean YUN_SWITCH_AD_WELCOME = false;
	public static boolean YUN_SWITCH_AD_BANNER = false;
	public static int YUN_SWITCH_AD_BANNER_BEGIN;
	public static int YUN_SWITCH_AD_BANNER_END;
}

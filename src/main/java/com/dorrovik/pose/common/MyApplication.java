package com.dorrovik.pose.common;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.dorrovik.pose.activity.CrashReportActivity;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyApplication extends Application {

	private static MyApplication instance;
	private static Gson gson = new Gson();
	private volatile User user;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initAppData();
		setUser();
		// 崩溃时打开崩溃报告页
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Intent intent = new Intent(instance, CrashReportActivity.class);
				intent.putExtra("crashInfo", sw.toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	private void initAppData() {
		AppData.SCREEN_WIDTH = BaseUtil.getScreenWidth(this);
		AppData.DENSITY = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		AppData.HWID = String.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		AppData.NETWORKTYPE = BaseUtil.isWifiConnected(this) ? "wifi" : (BaseUtil.isNetTypeMobile(this) ? "mobile" : "none");
		AppData.MODEL = Build.MODEL;
		AppData.OS = Build.VERSION.RELEASE;
		AppData.VERSIONCODE = String.valueOf(BaseUtil.getVersionCode(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Gson getGson() {
		return gson;
	}

	public User getUser_2() {
		return user;
	}

	/**
	 * 从保存的 userJson 重新读取当前用户，并更新 AppData.UID
	 */
	public void setUser() {
		User u = SharePreferenceUtil.getUser(this);
		user = u;
		AppData.UID = (u != null && u.getId() != null) ? u.getId() : AppData.LOGIN_NONE;
	}
}

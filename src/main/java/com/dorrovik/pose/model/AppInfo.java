/*
 * Mutable holder for one application's name, icon, package name and launcher class, filled through
 * the setters or the two constructors.
 */
package com.dorrovik.pose.model;

import android.graphics.drawable.Drawable;

public class AppInfo
{
	private String	appName;					// 应用程序名称
	private Drawable	appIcon;				// 应用程序图标
	private String	appPkgName;				// 应用程序包名
	private String	appLauncherClassName;	// 应用程序启动类
	
	
	
	
	/**
	 * The launcher class comes first and the name second. Both are Strings, so swapped arguments
	 * still compile. The icon and package name stay null until they are set.
	 */
	public AppInfo(String appLauncherClassName, String appName)
	{
		super();
		this.appLauncherClassName = appLauncherClassName;
		this.appName = appName;
	}
	
	public AppInfo()
	{
		super();
	}
	
	
	public Drawable getAppIcon()
	{
		return appIcon;
	}
	public String getAppName()
	{
		return appName;
	}
	public String getAppLauncherClassName()
	{
		return appLauncherClassName;
	}
	public String getAppPkgName()
	{
		return appPkgName;
	}
	public void setAppIcon(Drawable appIcon)
	{
		this.appIcon = appIcon;
	}
	public void setAppLauncherClassName(String appLauncherClassName)
	{
		this.appLauncherClassName = appLauncherClassName;
	}
	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	public void setAppPkgName(String appPkgName)
	{
		this.appPkgName = appPkgName;
	}

	

}

/*
 * Forwards the string to BaseUtil.getMD5code and returns that hash unchanged.
 */
package com.dorrovik.pose.util;

public class MD5Util {

	/**
	 * 32 位小写十六进制的 MD5
	 */
	public static String MD5(String s) {
		return BaseUtil.getMD5code(s);
	}
}

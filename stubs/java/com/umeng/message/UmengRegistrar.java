/*
 * Stands in for the Umeng push SDK's com.umeng.message.UmengRegistrar: the device token that
 * PushAgent.enable() gave, or "" before that.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return PushAgent.deviceToken == null ? "" : PushAgent.deviceToken;
	}
}

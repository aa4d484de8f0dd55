/*
 * Adapts CallRet so that subclasses receive the upload reply as a JSONObject; a reply that does
 * not parse as JSON goes to onFailure instead.
 */
package com.dorrovik.pose.qiniu;

import org.json.JSONObject;

/**
 * 把上传服务器的应答解析成JSONObject再回调
 */
public abstract class JSONObjectRet extends CallRet {

	public abstract void onSuccess(JSONObject obj);

	@Override
	public void onSuccess(byte[] responseData) {
		JSONObject obj;
		try {
			obj = new JSONObject(new String(responseData, "utf-8"));
		} catch (Exception e) {
			onFailure(e);
			return;
		}
		onSuccess(obj);
	}
}

/*
 * Builds request URIs for the app's backend and for two Weibo API endpoints. Backend URIs copy the
 * caller's parameters, pass them through getParaFromParam, which appends signing fields in place,
 * and then encode them all as the query string. Weibo URIs are built without signing. Every
 * builder catches any exception, prints it and returns null, so callers must check for null.
 */
package com.dorrovik.pose.net;

import android.util.Log;

import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.util.DesAndBase64Util;
import com.dorrovik.pose.util.MD5Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UriManager {
	public static URI getFeedList(List<BasicNameValuePair> param) {
		URI uri = null;
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			if (param != null) {
				params.addAll(param);
			}
			// Must run before the query is formatted, since it adds uid (if absent), rand, skey,
			// para, sign and ve to params; the returned sign is not needed here.
			getParaFromParam(params);
			uri = URIUtils.createURI("http",
					AppConstants.BASE_REQUEST_URL, -1, AppConstants.BASE_PATH,URLEncodedUtils.format(params, "UTF-8"), null);
			Log.d("HTTP REQUEST", uri.toURL().toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one inside signing, ends as a null URI rather than an
			// exception.
			uri = null;
		}
		return uri;
	}




	public static URI getWeiPoseBaseUri(List<BasicNameValuePair> param) {
		URI uri = null;
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			if (param != null) {
				params.addAll(param);
			}
			
			// Same signing and URI shape as getFeedList.
			getParaFromParam(params);
				uri = URIUtils.createURI("http",
						AppConstants.BASE_REQUEST_URL, -1, AppConstants.BASE_PATH, URLEncodedUtils.format(
								params, "UTF-8"), null);
			
			Log.d("HTTP REQUEST", uri.toURL().toString());
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		}
		return uri;
	}


	public static URI getShareToWeiboUri() {
		URI uri = null;
		try {
			uri = URIUtils.createURI("https", "api.weibo.com/2",
					-1, "statuses/update.json", null,
					null);
			Log.d("HTTP REQUEST", uri.toURL().toString());
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		}
		return uri;
	}

	public static URI getWeiboUserInfoUri(List<BasicNameValuePair> param) {
		URI uri = null;
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			if (param != null) {
				params.addAll(param);
			}

			// Scheme, authority and path come from the configured API URL, and users/show.json is
			// appended after that path.
			URI api = URI.create(AppConstants.WEIBO_API_URL);
			uri = URIUtils.createURI(api.getScheme(), api.getAuthority() + api.getPath(),
					-1, "users/show.json", URLEncodedUtils.format(
							params, "UTF-8"), null);

			Log.d("HTTP REQUEST", uri.toURL().toString());
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		}

		return uri;
	}

	/**
	 * 处理para，把签名参数加入params，并返回sign
	 * @param params
	 * @return
	 */
	public static String getParaFromParam(ArrayList<NameValuePair> params) {

		String m = "";
		String a = "";
		String para = "";
		// Only m, a, uid, pid and third_id are read; a repeated m or a keeps the last value, while
		// ids join in list order, e.g. uid=5 then pid=9 gives "uid=5&pid=9".
		for (NameValuePair nameValuePair : params) {
			if ("m".equals(nameValuePair.getName())) {
				m = nameValuePair.getValue();
			} else if ("a".equals(nameValuePair.getName())) {
				a = nameValuePair.getValue();
			} else if ("uid".equals(nameValuePair.getName())) {
				if(!"".equals(para)){
					para+="&";
				}
				para+="uid="+nameValuePair.getValue();
			} else if ("pid".equals(nameValuePair.getName())) {
				if(!"".equals(para)){
					para+="&";
				}
				para+="pid="+nameValuePair.getValue();
			} else if ("third_id".equals(nameValuePair.getName())) {
				if(!"".equals(para)){
					para+="&";
				}
				para+="third_id="+nameValuePair.getValue();
			}
		}
		//若没有uid/pid/third_id，则用当前用户id代替
		if("".equals(para)){
			para+="uid="+AppData.UID;
			params.add(new BasicNameValuePair("uid", AppData.UID));
		}
		String skey = "wpa";
		// rand is Unix time in seconds, so the sign changes each second.
		String rand = System.currentTimeMillis() / 1000l + "";

		String b64para = UriManager.base64Encode(para);

		// The sign covers the Base64 form of para, the same value sent as the para parameter.
		String sign = UriManager.getSign(m, a, b64para, rand);
		params.add(new BasicNameValuePair("rand", rand));
		params.add(new BasicNameValuePair("skey", skey));

		params.add(new BasicNameValuePair("para", b64para));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("ve", AppData.VERSIONCODE));
		return sign;
	}

	public static String base64Encode(String str) {
		return new String(DesAndBase64Util.encode(str.getBytes()));
	}

	public static String getSign(String m, String a, String b64para, String rand) {
		// md5(md5($skey.$key).$key.md5($key.$m.'_'.$a.'_'.md5($para).$rand))
		String skey = "wpa";
		// If m or a was never supplied it stays "", giving "__" followed by the MD5 of b64para.
		String sign = String.valueOf(m) + "_" + String.valueOf(a) + "_"
				+ MD5Util.MD5(b64para);
		String key = "WeiPose";
		// Result is md5(md5(skey+key) + key + md5(key + sign + rand)).
		return MD5Util.MD5(MD5Util.MD5(skey + key) + key
				+ MD5Util.MD5(key + sign + rand));
	}

}

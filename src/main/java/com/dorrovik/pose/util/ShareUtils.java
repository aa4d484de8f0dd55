/*
 * Sends a picture to another app by starting that app's share activity with an ACTION_SEND intent;
 * for Weibo a text is sent with it. Both public methods first save the bitmap through
 * saveShareImage, then pass its path to share. share checks that the package is installed, picks
 * an image or a text type depending on whether the file can be read, and starts the named
 * component. Every share overwrites the same file.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.model.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a picture to the Weibo and Weixin apps through their share screens. A missing app is told
 * with a toast.
 */
public class ShareUtils {

	public static void share2WeiboWithImage(Activity activity, Bitmap bitmap, ShareInfo info) {
		if (activity == null) {
			return;
		}
		String path = saveShareImage(bitmap);
		// When the bitmap cannot be saved, the path from ShareInfo is used instead; the Weixin
		// method has no such fallback.
		if (path == null && info != null) {
			path = info.getImgPath();
		}
		// Title, summary and link are joined by single spaces and empty ones are skipped; for
		// example, title "A", no summary and url "u" give "A u".
		StringBuilder text = new StringBuilder();
		if (info != null) {
			append(text, info.getTitle());
			append(text, info.getSummary());
			append(text, info.getUrl());
		}
		share(activity, ShareManager.PkgInfo.PKG_WEIBO, ShareManager.PkgInfo.PKG_LAUNCHER_WEIBO, path,
				text.toString(), R.string.share_weibo_uninstalled);
	}

	public static void share2WeixinWithImage(Activity activity, boolean toTimeline, Bitmap bitmap) {
		if (activity == null) {
			return;
		}
		// toTimeline only chooses which launcher activity inside the Weixin package is started.
		String launcher = toTimeline ? ShareManager.PkgInfo.PKG_LAUNCHER_CIRCLE
				: ShareManager.PkgInfo.PKG_LAUNCHER_WEIXIN;
		share(activity, ShareManager.PkgInfo.PKG_WEIXIN, launcher, saveShareImage(bitmap), null,
				R.string.share_weixin_uninstalled);
	}

	private static void append(StringBuilder sb, String s) {
		if (!TextUtils.isEmpty(s)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(s);
		}
	}

	private static void share(Activity activity, String pkg, String launcher, String imgPath,
			String text, int uninstalledRes) {
		try {
			// A missing package throws here, which leads to the uninstalled toast, and no intent
			// is started.
			activity.getPackageManager().getPackageInfo(pkg, 0);
		} catch (Exception e) {
			ToastHelper.getInstance(activity).toast(uninstalledRes);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(pkg, launcher));
		File file = TextUtils.isEmpty(imgPath) ? null : new File(imgPath);
		// Without a readable file the intent is still started, as text/plain; for Weixin that
		// means an intent with neither a picture nor a text.
		if (file != null && file.exists() && file.canRead()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/plain");
		}
		if (!TextUtils.isEmpty(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// The same uninstalled toast is shown when the package exists but the named activity
			// cannot be started.
			ToastHelper.getInstance(activity).toast(uninstalledRes);
		}
	}

	/**
	 * Writes the picture where the other app can read it; null without a picture or storage.
	 */
	private static String saveShareImage(Bitmap bitmap) {
		// Without a bitmap or mounted storage nothing is written and null is returned.
		if (bitmap == null || !BaseUtil.isMounted()) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			File dir = new File(AppConstants.SD_APP_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The fixed name means each share replaces the previous picture file.
			File file = new File(dir, ShareManager.SHARE_IMG_NAME);
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

/*
 * Static helpers for the app: external storage paths, a string cache on the SD card, time
 * formatting, network checks, soft keyboard control, screen metrics, saving JPEGs to the gallery
 * and local like-list updates. The cache pair getStringResultByDir and saveStringResultByDir name
 * each file by getMD5code(url) and read it back through readStream, so both must be given the same
 * url and dir. parseTime feeds the string overloads of the formatters, and its 0 result stands for
 * an empty or unparseable input. The class holds no state of its own; it reads the shared
 * AppData.UID and MyApplication for the current user.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.Cate;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.User;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseUtil {

	/**
	 * 检查SD卡是否挂载
	 */
	public static boolean isMounted() {
		// Only the exact mounted state counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getAppSdRootPath() {
		// The path ends in a separator, so callers can append a file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pose" + File.separator;
	}

	public static String getMD5code(String content) {
		try {
			// Hashes the bytes of content in the platform default charset and builds a
			// 32-character lowercase hex string; null comes back only if the digest cannot be
			// created or fails.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(content.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer("");
			for (int i = 0; i < messageDigest.length; i++) {
				int temp = messageDigest[i];
				// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example
				// byte -1 becomes 255 and prints as "ff".
				if (temp < 0)
					temp += 256;

				// Pads values below 16 so each byte gives exactly two hex digits; byte 10 becomes
				// "0a" rather than "a".
				if (temp < 16)
					hexString.append("0");
				hexString.append(Integer.toHexString(temp));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String formatTime(long publishTime) {
		String target_date;
		SimpleDateFormat sdf;
		int span_sec = (int) ((System.currentTimeMillis() - publishTime) / 1000);
		// A publish time in the future gives a negative span, which is clamped to 1 and so lands
		// in the first, most recent label.
		span_sec = Math.max(1, span_sec);
		// Buckets: up to 60 s a fixed label, up to 3600 s whole minutes, under 86400 s whole
		// hours, otherwise month, day and time; for example 125 s gives 2 minutes and 7300 s gives
		// 2 hours.
		if (span_sec <= 60) {
			target_date = "刚刚";
		} else if (span_sec <= 3600 && span_sec > 60) {
			// The division is already integer, so floor changes nothing; span_sec is above 60
			// here, so the result is always at least 1.
			span_sec = (int) Math.max(1, Math.floor(span_sec / 60));
			target_date = span_sec + "分钟前";
		} else if (span_sec < 86400) {
			span_sec = (int) Math.floor(span_sec / 3600);
			target_date = span_sec + "小时前";
		} else {
			sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
			target_date = sdf.format(publishTime);
		}
		return target_date;
	}

	public static String formatTime(String published_at) {
		// An empty or unparseable string yields 0, the epoch, which falls into the
		// older-than-a-day branch and prints that date in the local zone.
		long publishTime = parseTime(published_at);
		return formatTime(publishTime);
	}

	public static String formatToFormatTime(long publishTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(publishTime);
	}

	public static String formatToFormatTimeForPinned(String published_at) {
		long publishTime = parseTime(published_at);
		// Zero from parseTime means an empty or unparseable input, so no label is produced.
		if (publishTime == 0)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  E", Locale.getDefault());
		return sdf.format(publishTime);
	}

	public static long parseTime(String publishTime) {
		long millis = 0;
		// Returns 0 for empty input or a parse failure; the text is read in the device's default
		// time zone.
		if (!TextUtils.isEmpty(publishTime)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = sdf.parse(publishTime);
				millis = date.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return millis;
	}

	/**
	 * 判断当前网络状态--2g或3g ?
	 */
	public static boolean isNetTypeMobile(Context context) {
		// False is returned for a null context, a missing service or no active network.
		boolean mobile = false;
		if (context == null)
			return mobile;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager == null)
			return mobile;
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network == null)
			return mobile;
		if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
			mobile = true;
		}
		return mobile;
	}

	/**
	 * 获取当前网络类型, 无网络时返回-1
	 */
	public static int getNetType(Context context) {
		// Returns a ConnectivityManager type constant, or -1 when there is no active network;
		// unlike its callers' checks, context is not tested for null here.
		int type = -1;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager == null)
			return type;
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network == null)
			return type;
		type = network.getType();
		return type;
	}

	/**
	 * 判断当前网络状态--WIFI ?
	 */
	public static boolean isWifiConnected(Context context) {
		if (context == null)
			return false;
		int type = getNetType(context);
		// The -1 no-network result never equals TYPE_WIFI, so no connection reads as false.
		return ConnectivityManager.TYPE_WIFI == type;
	}

	/**
	 * 判断当前网络状态--WIFI ?
	 */
	public static boolean isWifyConnected(Context context) {
		boolean wify = false;
		// Gives the same answer as isWifiConnected, but without the null check on context.
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager == null)
			return wify;
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network == null)
			return wify;
		if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			wify = true;
		}
		return wify;
	}

	/**
	 * 根据URL从dir目录下得到对应的缓存数据，若无则返回为null
	 */
	public static String getStringResultByDir(Context context, String url, String dir) {
		// Returns null when url or dir is empty, the hash fails, storage is not mounted, the file
		// is absent or reading fails.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dir)) {
			String fileName = getMD5code(url);
			if (TextUtils.isEmpty(fileName))
				return null;
			if (isMounted()) {
				File dirFile = new File(dir);
				// The directory is created even on a read, so a later save into it finds it in
				// place.
				if (!dirFile.exists())
					dirFile.mkdirs();
				File targetFile = new File(dir, fileName);
				FileInputStream istream = null;
				byte[] buffer = null;
				try {
					if (!targetFile.exists()) {
						return null;
					}
					istream = new FileInputStream(targetFile);
					// readStream closes istream itself; the close in finally covers the paths
					// where readStream is never reached.
					buffer = readStream(istream);
					// Decoded with the platform default charset, matching getBytes() in
					// saveStringResultByDir.
					if (buffer != null)
						return new String(buffer);
					else
						return null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (istream != null) {
						try {
							istream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 保存结果 --到SDCard
	 */
	public static boolean saveStringResultByDir(Context context, String url, String result, String dir) {
		boolean success = false;
		// Empty result strings are not cached, so an empty response is never written.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(result) || TextUtils.isEmpty(dir))
			return success;
		String fileName = getMD5code(url);
		if (TextUtils.isEmpty(fileName))
			return success;
		if (isMounted()) {
			File dirFile = new File(dir);
			if (!dirFile.exists())
				dirFile.mkdirs();
			File targetFile = new File(dir, fileName);
			FileOutputStream ostream = null;
			try {
				if (!targetFile.exists())
					targetFile.createNewFile();
				// FileOutputStream without append truncates, so each save fully replaces the
				// previous cached text for that url.
				ostream = new FileOutputStream(targetFile);
				ostream.write(result.getBytes());
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ostream != null) {
					try {
						ostream.flush();
						ostream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}

	/**
	 * 返回BitMap对应的byte[]
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null)
			return null;
		byte[] result = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Always JPEG at quality 65, whatever the source format.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 65, output);
		if (needRecycle) {
			// Recycling is safe after compress because the bytes already sit in output; with
			// needRecycle true the caller must not use the bitmap again.
			bitmap.recycle();
		}
		result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断是否应该加载--2g或3g 显示图片
	 */
	public static boolean isLoadImage(Context context) {
		boolean isLoad = false;
		boolean mobile = isNetTypeMobile(context);
		// 2G\3G网络下并且开启了“2G\3G网络下不加载图片”选项
		boolean is2G3GnoImage = SharePreferenceUtil.getBoolData(context, "isMobileNetNoImg", true);
		// Loading is refused only on a mobile network with the option on; Wi-Fi, no network or a
		// null context all load.
		if (mobile && is2G3GnoImage) {
			isLoad = false;
		} else {
			isLoad = true;
		}
		return isLoad;
	}

	/**
	 * 获取当前版本的versionName
	 * 
	 * @param ctx
	 *            Context
	 */
	public static String getVersionName(Context ctx) {
		// Empty string for a null context or a failed package lookup.
		String res = "";
		if (ctx == null)
			return res;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			res = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取当前版本的versionCode
	 * 
	 * @param ctx
	 *            Context
	 */
	public static int getVersionCode(Context ctx) {
		// -1 for a null context or a failed package lookup.
		int res = -1;
		if (ctx == null)
			return res;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			res = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取手机密度
	 */
	public static float getDensity(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		// Needs an Activity because the metrics come from its window manager.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	public static byte[] readStream(InputStream inStream) {
		if (inStream == null)
			return null;
		// Reads to end of stream in 1024-byte chunks; if a read throws, the bytes gathered so far
		// are still returned, and null comes back only for a null stream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
				// The input stream is closed here, so callers must not reuse it.
				if (inStream != null)
					inStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// toByteArray still works after close on a ByteArrayOutputStream.
		return outStream.toByteArray();
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeSoftInputMethod(Activity activity, View view) {
		if (activity == null || view == null)
			return;
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED, as toggleSoftInput does,
			// on screen.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换软键盘的状态, 如当前为收起变为弹出, 若当前为弹出变为收起
	 */
	public static void toggleSoftInput(Activity activity, View view) {
		if (activity == null || view == null)
			return;
		try {
			InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metric = null;
		// Null is returned for a null context.
		if (context == null)
			return metric;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	/**
	 * 将图片数据保存到图库, 并通知系统更新
	 * 
	 * @return 保存之后的大图地址
	 */
	public static String savePicture(Context mContext, byte[] jpg_bytes) {
		String picFile = null;
		// Writes jpg_bytes to Pictures/WeiPose/POSE_<yyyyMMdd_HHmmss>.jpg; the path is returned
		// whenever all inputs are non-null, while an IOException from the write is only logged.
		File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (mContext != null && jpg_bytes != null && publicRoot != null) {
			if (!publicRoot.exists()) {
				publicRoot.mkdirs();
			}
			// 保存至图库
			File publicDir = new File(publicRoot.getAbsolutePath() + File.separator +"WeiPose");
			if (!publicDir.exists()) {
				publicDir.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");		//设置时间格式
			String my_time = sdf.format(new Date());
			File savePic = new File(publicDir.getPath() + File.separator + "POSE_" + my_time + ".jpg");					//存放图片的对象
			// Names resolve to the second, so a second save within the same second replaces the
			// first file.
			if (savePic.exists()) {
				savePic.delete();													//如果文件存在，则删除旧文件
			}
			FileOutputStream newFileStream = null;
			try {
				newFileStream = new FileOutputStream(savePic.getPath());		//文件输出流用于生成我们的新图片
				BufferedOutputStream newbos = new BufferedOutputStream(newFileStream);
				newbos.write(jpg_bytes);
				newbos.flush();
				// Forces the bytes to disk before the media scanner is told to index the file.
				newFileStream.getFD().sync();
				newbos.close();

				// Notifying the scanner makes the new picture appear in the gallery; the toast
				// uses the application context, so it does not depend on mContext.
				MediaScannerConnection.scanFile(mContext, new String[]{savePic.getPath()}, AppConstants.SCAN_TYPES, null);
				ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.pic_save_ok);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (newFileStream != null) {
					try {
						// On success newbos.close has already closed this stream; this close
						// covers the path where an exception skipped it.
						newFileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			picFile = savePic.getAbsolutePath();
		}
		return picFile;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftKeyboard(Activity context) {
		if (context == null)
			return;
		InputMethodManager inputmgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is done when no view has focus, since there is no window token to use.
		if (context.getCurrentFocus() != null)
			inputmgr.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * 获取当前屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		int w = 0;
		if (context == null)
			return w;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		// Falls back to 720 if the metrics report no width; a null context still returns 0.
		w = w <= 0 ? 720 : w;
		return w;
	}

	/**
	 * 获取当前屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		int w = 0;
		if (context == null)
			return w;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		w = dm.heightPixels;
		// Falls back to 1280 if the metrics report no height; a null context still returns 0.
		w = w <= 0 ? 1280 : w;
		return w;
	}

	/**
	 * 得到分类初始化列表
	 */
	public static ArrayList<Cate> getInitCateList() {
		// Builds a fixed list of four categories with ids 1 to 4 in that order, with no network or
		// storage access.
		ArrayList<Cate> res = new ArrayList<Cate>();
		Cate cate = new Cate(1, "女生", "http://images.example/cate_women.png");
		res.add(cate);
		cate = new Cate(2, "男生", "http://images.example/cate_man.png");
		res.add(cate);
		cate = new Cate(3, "小孩", "http://images.example/cate_children.png");
		res.add(cate);
		cate = new Cate(4, "情侣", "http://images.example/cate_qinglv.png");
		res.add(cate);
		return res;
	}

	/**
	 * 在应用市场里评价
	 */
	public static void rateAppInMarket(Activity context) {
		if (context == null)
			return;
		// The rated flag is saved before launching, so it is set even when no app handles the
		// market link and the exception is swallowed.
		SharePreferenceUtil.saveBoolData(MyApplication.getInstance(), "isRated", true);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + MyApplication.getInstance().getPackageName()));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否登陆 ?
	 */
	public static boolean isLogin() {
		// Logged in means AppData.UID differs from the LOGIN_NONE marker.
		return !AppData.LOGIN_NONE.equals(AppData.UID);
	}

	/**
	 * 从Photo对象更新zan_list
	 */
	public static void updateZanListFromPhoto(Photo photo, boolean isZan) {
		// Changes only the in-memory Photo: a like puts the current user at the front of the list
		// if absent, an unlike removes the first matching entry, and in both cases the count moves
		// by one and is_zan is set.
		if (photo != null) {
			List<User> zan_list = photo.getGood_list();
			if (isZan) {
				if (zan_list == null)
					zan_list = new ArrayList<User>();
				photo.setGood_list(zan_list);
				// index_my ends equal to the list size when no entry matches AppData.UID.
				int index_my = 0;
				for (User user : zan_list) {
					if (user.getId().equals(AppData.UID)) {
						break;
					}
					index_my++;
				}
				if (index_my >= zan_list.size()) {
					zan_list.add(0, MyApplication.getInstance().getUser_2());
				}
				// The count rises even when the user was already in the list.
				photo.setGood_num(photo.getGood_num() + 1);
				photo.setIs_zan(1);
			} else {
				// A null or empty list is left alone, but the count is still decremented below.
				if (zan_list != null && zan_list.size() > 0) {
					int index_my = 0;
					for (User user : zan_list) {
						if (user.getId().equals(AppData.UID)) {
							break;
						}
						index_my++;
					}
					if (index_my < zan_list.size())
						zan_list.remove(index_my);
				}
				photo.setGood_num(photo.getGood_num() - 1);
				photo.setIs_zan(0);
			}
		}
	}
}

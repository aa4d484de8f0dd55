package com.dorrovik.pose.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dorrovik.pose.finalBitmap.SimpleDownloader;
import com.dorrovik.pose.util.BaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures fetched from the net, kept on the sd card under the md5 of their url.
 */
public class ImageToSdcard {
	private static final SimpleDownloader DOWNLOADER = new SimpleDownloader();

	private static File getDir() {
		return new File(BaseUtil.getAppSdRootPath() + ".cache");
	}

	private static File getFile(String url) {
		return new File(getDir(), BaseUtil.getMD5code(url));
	}

	/** The stored file of this url, or null if it was not fetched yet. */
	public static String getPathByUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File file = getFile(url);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** Fetches the url once (later calls read the stored file) and decodes it with OptionsManager. */
	public static Bitmap loadBitmap(String url, int type) {
		String path = getPathByUrl(url);
		if (path == null) {
			byte[] data = DOWNLOADER.download(url);
			if (data == null) {
				return null;
			}
			path = save(url, data);
			if (path == null) {
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, OptionsManager.getBitmapOptions(path, type));
		if (bitmap == null) {
			new File(path).delete();
		}
		return bitmap;
	}

	private static String save(String url, byte[] data) {
		File dir = getDir();
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = getFile(url);
		File tmp = new File(file.getAbsolutePath() + ".tmp" + Thread.currentThread().getId());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			return tmp.renameTo(file) ? file.getAbsolutePath() : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			tmp.delete();
		}
	}

	public static void clear() {
		File[] files = getDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

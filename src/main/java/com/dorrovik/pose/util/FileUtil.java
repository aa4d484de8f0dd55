/*
 * Writes a bitmap to storage as a JPEG on a new background thread, so the caller does not wait for
 * the write.
 */
package com.dorrovik.pose.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作工具
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 在后台线程把bitmap以JPEG写到dir/fileName（目录不存在时创建）
	 */
	public static void saveBitmapToFileSystemAsync(Context context, final String dir, final String fileName,
			final Bitmap bitmap) {
		// A null bitmap returns at once, and no thread is started.
		if (bitmap == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File folder = new File(dir);
				if (!folder.exists()) {
					// The result of mkdirs is ignored; if the folder cannot be made, opening the
					// file below fails and the error is only logged.
					folder.mkdirs();
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(new File(folder, fileName));
					// Quality 100 keeps the most detail at the largest file size. The caller is
					// never told when the write finishes or whether it failed.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (IOException e) {
					Log.e(TAG, "save " + fileName, e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}

/*
 * Uploads one file to Conf.UP_HOST as a multipart form POST on a new background thread. putFile
 * starts that thread. upload opens the file or content Uri, builds the form head from the token,
 * the optional key and the x: parameters, streams the file, and returns the reply bytes. The
 * progress, success and failure callbacks are posted through one Handler on the main looper, so
 * every CallRet method runs on the main thread.
 */
package com.dorrovik.pose.qiniu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 表单上传：把token、key、自定义参数和文件以multipart POST发到Conf.UP_HOST。
 * 上传在后台线程进行，进度和结果回调在主线程。
 */
public class IO {
	/** 不指定key，由服务器用文件的hash命名 */
	public static final String UNDEFINED_KEY = null;

	/**
	 * The boundary line separates the form fields, and the same boundary followed by -- closes the
	 * body.
	 */
	private static final String BOUNDARY = "----qiniuFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * @param uri 文件的Uri，content://、file://或不带scheme的文件路径
	 */
	public static void putFile(final Context context, final String uptoken, final String key,
			final Uri uri, final IOPutExtra extra, final CallRet ret) {
		// Created on the calling thread but bound to the main looper, so the callbacks reach the
		// main thread whichever thread calls putFile.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final byte[] resp = upload(context, uptoken, key, uri, extra, ret, handler);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onSuccess(resp);
						}
					});
				} catch (final Exception e) {
					// Any exception, including a runtime one, ends in onFailure, and onSuccess is
					// not called in that case.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onFailure(e);
						}
					});
				}
			}
		}).start();
	}

	private static byte[] upload(Context ctx, String uptoken, String key, Uri uri, IOPutExtra extra,
			final CallRet ret, Handler handler) throws IOException {
		final long fileLen;
		InputStream in;
		String scheme = uri.getScheme();
		String name;
		if (scheme == null || "file".equals(scheme)) {
			File file = new File(uri.getPath());
			fileLen = file.length();
			in = new FileInputStream(file);
			name = file.getName();
		} else {
			// A content Uri is read fully into memory first, because the body length has to be
			// known before sending; a large file therefore costs its whole size in heap.
			byte[] all = readAll(ctx.getContentResolver().openInputStream(uri));
			fileLen = all.length;
			in = new ByteArrayInputStream(all);
			name = uri.getLastPathSegment();
		}
		StringBuilder head = new StringBuilder();
		appendField(head, "token", uptoken);
		if (key != null) {
			appendField(head, "key", key);
		}
		if (extra != null && extra.params != null) {
			for (Map.Entry<String, String> e : extra.params.entrySet()) {
				// Only parameters whose names start with x: are sent; any other entry in
				// extra.params is dropped without notice.
				if (e.getKey().startsWith("x:")) {
					appendField(head, e.getKey(), e.getValue());
				}
			}
		}
		String mime = extra != null && extra.mimeType != null ? extra.mimeType : "application/octet-stream";
		head.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(name).append("\"\r\n")
				.append("Content-Type: ").append(mime).append("\r\n\r\n");
		// The head is encoded as UTF-8, so a non-ASCII file name or value counts by its byte
		// length in the declared length, not by its char count.
		byte[] headBytes = head.toString().getBytes("utf-8");
		byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(Conf.UP_HOST + "/").openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", Conf.USER_AGENT);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The declared length must match the bytes written exactly: head, file and tail. For
			// example, a 300-byte head, a 5000-byte file and the 44-byte tail give 5344. The int
			// cast limits the total to about 2 GB.
			conn.setFixedLengthStreamingMode((int) (headBytes.length + fileLen + tailBytes.length));
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			byte[] buf = new byte[8192];
			long sent = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				sent += n;
				// The Runnable runs later, so it needs a final copy of sent taken at this moment.
				final long current = sent;
				// A progress post is made only when the whole percent changes. For example, with
				// fileLen 20000 and 8192-byte reads the posts come at 40, 81 and 100. A
				// zero-length file reads nothing, so this division is never reached.
				int percent = (int) (current * 100 / fileLen);
				if (percent != lastPercent) {
					lastPercent = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onProcess(current, fileLen);
						}
					});
				}
			}
			out.write(tailBytes);
			out.close();
			int code = conn.getResponseCode();
			// Only 200 counts as success. Any other status becomes an IOException that carries the
			// error body when there is one, and putFile turns it into onFailure.
			if (code != HttpURLConnection.HTTP_OK) {
				InputStream err = conn.getErrorStream();
				throw new IOException("upload failed: HTTP " + code
						+ (err == null ? "" : " " + new String(readAll(err), "utf-8")));
			}
			return readAll(conn.getInputStream());
		} finally {
			// Runs on success and on failure alike, closing the file stream and the connection.
			in.close();
			conn.disconnect();
		}
	}

	private static void appendField(StringBuilder sb, String name, String value) {
		sb.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
				.append(value).append("\r\n");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}
}

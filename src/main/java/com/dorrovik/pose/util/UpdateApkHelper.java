/*
 * Asks the user to confirm an update described by an UpdateInfo, then downloads the APK it points
 * to on a worker thread and opens the package installer. After confirmation,
 * showDownloadNotification builds the notification, manager and pending intent, then starts the
 * thread. The thread reports through mHandler with DOWN_UPDATE, DOWN_OVER or DOWN_ERROR, and the
 * handler rewrites that same notification. The thread and the handler share progress, mSavePath
 * and mSaveFileName, and the handler needs the notification fields set before the thread starts.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.MainActivity;
import com.dorrovik.pose.activity.NotificationActivity;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpEntity;

public class UpdateApkHelper {
	private Activity mActivity;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	private static final int PROGRESS_MAX = 100;

	public static String STR_DOWNLOADING = "正在下载";
	public static String STR_DOWNLOAD_COMPLETE = "下载完成";
	public static String STR_DOWNLOAD_ERR = "下载失败";

	/**
	 * Built in showDownloadNotification and replaced by the handler on finish or error; all notify
	 * calls post whichever object is current.
	 */
	private Notification mdownloadNotification;
	private NotificationManager mNotifyManager;
	private RemoteViews mdownloadRemoteView;

	private PendingIntent mPendingIntent;

	/**
	 * Default location on external storage; the download thread switches this to internal files
	 * when storage is not mounted, so later lookups find the written file.
	 */
	private String mSavePath = AppConstants.SD_APP_DIR + "apk/";
	private String mSaveFileName = "pose.apk";
	/**
	 * Written by the download thread and read by the handler as a 0..PROGRESS_MAX percentage.
	 */
	private int progress;
	private boolean interceptFlag = false;
	/**
	 * One fixed id, so each notify replaces the previous download notification instead of adding a
	 * new one.
	 */
	private int UPDATE_ID = 0;
	private Thread downLoadThread;

	private UpdateInfo updateInfo;

	/**
	 * The file name includes the running app's version name, replacing the plain default name.
	 */
	public UpdateApkHelper(Activity activity, UpdateInfo info) {
		mSaveFileName = "pose" + BaseUtil.getVersionName(activity) + ".apk";
		mActivity = activity;
		updateInfo = info;
	}

	/**
	 * The flag only changes what the cancel button does.
	 */
	public void confirmUpdate(boolean isForceUpdate) {
		showNoticeDialog(isForceUpdate);
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final boolean isForceUpdate) {
		// Without update info there is nothing to show, and a finishing activity cannot host the
		// dialog.
		if (mActivity.isFinishing() || updateInfo == null) {
			return;
		}
		final Dialog dialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_update);
		String content = updateInfo.getLog();
		((TextView) dialog.findViewById(R.id.dialog_content)).setText(content);
		dialog.findViewById(R.id.dialog_positive).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 判断SDcard是否存在并且可读写
						if (!BaseUtil.isMounted()) {
							ToastHelper.getInstance(MyApplication.getInstance())
									.toast(R.string.sdcard_err);
						} else {
							// Starts the download only when storage is usable; otherwise it shows
							// a toast and nothing is downloaded.
							showDownloadNotification();
						}
					}
				});
		dialog.findViewById(R.id.dialog_negative).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// For a forced update, cancelling brings MainActivity to the top with an
						// isNeedFinish extra instead of just closing the dialog.
						if (isForceUpdate) {
							// 是一个强制升级 退出系统
							Intent intent = new Intent();
							intent.setClass(mActivity, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intent.putExtra("isNeedFinish", true);
							mActivity.startActivity(intent);
						}
					}
				});
		// Checked again because the activity may have started finishing while the dialog was being
		// built.
		if (!mActivity.isFinishing()) {
			dialog.show();
		}
	}

	private void showDownloadNotification() {
		if (!mActivity.isFinishing()) {
			mNotifyManager = (NotificationManager) mActivity
					.getSystemService(mActivity.NOTIFICATION_SERVICE);

			mdownloadNotification = new android.app.Notification(
					R.drawable.ic_launcher, STR_DOWNLOADING,
					System.currentTimeMillis());
			// Lets a tap dismiss the notification.
			mdownloadNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
			mdownloadRemoteView = new RemoteViews(mActivity.getPackageName(),
					R.layout.notification_download);
			mdownloadRemoteView.setImageViewResource(R.id.notification_image,
					R.drawable.ic_launcher);
			mdownloadRemoteView.setTextViewText(R.id.title, mActivity
					.getResources().getString(R.string.app_name));
			mdownloadRemoteView.setTextViewText(R.id.summarise, STR_DOWNLOADING);
			long currTime = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",
					Locale.getDefault());
			String time = simpleDateFormat.format(currTime);
			mdownloadRemoteView.setTextViewText(R.id.time, time);
			// The custom layout replaces the standard content; tapping opens NotificationActivity
			// until the handler swaps in the install intent.
			mdownloadNotification.contentView = mdownloadRemoteView;
			Intent intent = new Intent(mActivity, NotificationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and refreshes its
			// extras rather than creating a duplicate.
			mPendingIntent = PendingIntent.getActivity(mActivity, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mdownloadNotification.contentIntent = mPendingIntent;
			// Runs last, because the handler dereferences mNotifyManager, mdownloadRemoteView and
			// mdownloadNotification on its first message.
			downloadApk();
		}
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {

				// A null entity means the request produced no body, so the error path runs without
				// touching any file.
				HttpEntity entity = HttpUtil.exeRequest(updateInfo.getUrl());
				if (entity == null) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
					return;
				}
				// The total size is the divisor for the percentage below.
				long length = entity.getContentLength();
				is = entity.getContent();
				// The storage check is repeated here because it can change between the click and
				// the thread starting.
				if (BaseUtil.isMounted()) {
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					String apkFile = mSavePath + mSaveFileName;
					File ApkFile = new File(apkFile);
					fos = new FileOutputStream(ApkFile);

				} else {
					// Switched together with openFileOutput so that mSavePath + mSaveFileName
					// points at the private file for install and delete.
					mSavePath = mActivity.getFilesDir() + File.separator;
					fos = mActivity.openFileOutput(mSaveFileName,
							Context.MODE_PRIVATE);
				}
				int count = 0;
				byte buf[] = new byte[1024];
				// Threshold for the next progress message, so the notification is refreshed about
				// every 2 percent instead of after every 1 KB read.
				int per = 0;
				do {
					int numread = is.read(buf);
					count += numread;
					// The long cast keeps count * 100 from overflowing int on large files. For
					// example, with length 51200 and count 1024, 102400 / 51200 = 2; 2 >= per 0
					// sends an update and per becomes 4.
					progress = (int) (count * (long) PROGRESS_MAX / length);
					if (progress >= per) {

						mHandler.sendEmptyMessage(DOWN_UPDATE);
						per = progress + 2;
					}

					// read returns -1 at end of stream, which ends the loop and reports completion
					// before any write.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// interceptFlag 置位时停止下载
			} catch (Exception e) {
				// Any request or I/O failure becomes DOWN_ERROR, which marks the notification as
				// failed and removes the partial file.
				mHandler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
			} finally {
				// A failure while closing is also reported as an error, and the handler then
				// deletes the saved file.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * 更新进度条
	 */
	private Handler mHandler = new Handler() {
		// Created with the no-arg constructor, so it runs on the looper of the thread that built
		// this helper; the worker thread only sends message codes and the notification is updated
		// here.
		@Override
		public void handleMessage(Message msg) {
			long currTime = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",
					Locale.getDefault());
			String time = simpleDateFormat.format(currTime);
			switch (msg.what) {
			case DOWN_UPDATE:
				mdownloadRemoteView.setProgressBar(R.id.progress_download,
						PROGRESS_MAX, progress, false);
				// Redraws the bar using the shared progress value as it stands when the message is
				// handled.
				mNotifyManager.notify(UPDATE_ID, mdownloadNotification);
				break;
			case DOWN_OVER: // 下载完成
				// Completion is acted on only if the file is found at the current path.
				File apkfile = new File(mSavePath + mSaveFileName);
				if (apkfile.exists()) {
					mdownloadRemoteView = new RemoteViews(
							mActivity.getPackageName(),
							R.layout.notification_view);
					mdownloadRemoteView.setImageViewResource(
							R.id.notification_image, R.drawable.ic_launcher);
					mdownloadRemoteView.setTextViewText(R.id.title, mActivity
							.getResources().getString(R.string.app_name));
					mdownloadRemoteView.setTextViewText(R.id.summarise,
							STR_DOWNLOAD_COMPLETE);
					mdownloadRemoteView.setTextViewText(R.id.time, time);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.parse("file://" + apkfile.getAbsolutePath()),
							"application/vnd.android.package-archive");
					mPendingIntent = PendingIntent.getActivity(mActivity, 1,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mdownloadNotification = new Notification(
							R.drawable.ic_launcher, STR_DOWNLOAD_COMPLETE,
							System.currentTimeMillis());
					mdownloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mdownloadNotification.contentIntent = mPendingIntent;
					mdownloadNotification.contentView = mdownloadRemoteView;
					mNotifyManager.notify(UPDATE_ID, mdownloadNotification);
					// Besides making the notification tappable to install, this also opens the
					// installer right away.
					installApk();
				}

				break;
			case DOWN_ERROR:
				// Builds the failure view from the result layout; it reuses the last
				// mPendingIntent for taps.
				mdownloadRemoteView = new RemoteViews(
						mActivity.getPackageName(), R.layout.notification_view);
				mdownloadRemoteView.setImageViewResource(
						R.id.notification_image, R.drawable.ic_launcher);
				mdownloadRemoteView.setTextViewText(R.id.title, mActivity
						.getResources().getString(R.string.app_name));
				mdownloadRemoteView.setTextViewText(R.id.summarise,
						STR_DOWNLOAD_ERR);
				mdownloadRemoteView.setTextViewText(R.id.time, time);
				mdownloadNotification = new Notification(R.drawable.ic_launcher,
						STR_DOWNLOAD_ERR, System.currentTimeMillis());
				mdownloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mdownloadNotification.contentView = mdownloadRemoteView;
				mdownloadNotification.contentIntent = mPendingIntent;
				mNotifyManager.notify(UPDATE_ID, mdownloadNotification);
				// Removes a partly written APK so no incomplete package is offered for install.
				deleteErrApk();
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.down_err);
				break;
			}
		}
	};

	/**
	 * Does nothing when no file exists or the path is a directory.
	 */
	private void deleteErrApk() {
		File apkfile = new File(mSavePath + mSaveFileName);
		if (apkfile.exists() && apkfile.isFile()) {
			apkfile.delete();
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Uses the same path as the download thread, including the internal-storage fallback.
		File apkfile = new File(mSavePath + mSaveFileName);
		if (apkfile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + apkfile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			// The application context is used with FLAG_ACTIVITY_NEW_TASK, so the start does not
			// depend on this activity's task.
			mActivity.getApplicationContext().startActivity(intent);
		}
	}
}

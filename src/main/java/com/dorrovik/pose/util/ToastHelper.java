package com.dorrovik.pose.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts of string resources through one application context; a call from a worker
 * thread is passed to the main thread.
 */
public class ToastHelper {

	private static ToastHelper instance;
	private Context mContext;
	private Handler mHandler;

	private ToastHelper(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ToastHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ToastHelper(context);
		}
		return instance;
	}

	public void toast(final int resId) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}

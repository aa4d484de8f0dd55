package com.dorrovik.pose.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.dorrovik.pose.finalBitmap.SimpleDownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：fetched on worker threads (held back while a list scrolls), handed to the
 * listener on the main thread. Listeners whose view was bound to another url meanwhile get nothing.
 */
public class ImageLoad {
	private static ImageLoad sInstance;
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, SimpleDownloader.DAEMON_THREADS);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mLock = new Object();
	private boolean mScrolling = false;

	public static synchronized ImageLoad getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoad();
		}
		return sInstance;
	}

	public void setScrolling(boolean scrolling) {
		synchronized (mLock) {
			mScrolling = scrolling;
			mLock.notifyAll();
		}
	}

	/**
	 * @param type decode size, see OptionsManager
	 * @param useMemoryCache keep the bitmap in memory for the next call
	 */
	public void loadBitmap(Context context, final String url, final ImageLoadListener cb, final int type,
			final boolean useMemoryCache) {
		if (cb == null || TextUtils.isEmpty(url)) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		cb.setViewTag(url);
		final String key = url + "#" + type;
		Bitmap cached = useMemoryCache ? mCache.get(key) : null;
		if (cached != null) {
			cb.imageLoaded(new BitmapDrawable(appContext.getResources(), cached), url, true);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					while (mScrolling) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				final Bitmap bitmap = ImageToSdcard.loadBitmap(url, type);
				if (bitmap == null) {
					return;
				}
				if (useMemoryCache) {
					mCache.put(key, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (cb.getView() == null || url.equals(cb.getViewTag())) {
							cb.imageLoaded(new BitmapDrawable(appContext.getResources(), bitmap), url, false);
						}
					}
				});
			}
		});
	}
}

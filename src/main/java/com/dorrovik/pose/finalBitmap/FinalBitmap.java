package com.dorrovik.pose.finalBitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.dorrovik.pose.imageload.ImageToSdcard;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows url pictures in views: the loading picture at once, then the fetched one (memory cache,
 * then sd card, then net on a worker thread), or the fail picture. Every instance shares the caches.
 */
public class FinalBitmap {
	private static final IMemoryCache sMemoryCache = new IMemoryCache() {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

		@Override
		public void put(String key, Bitmap value) {
			cache.put(key, value);
		}

		@Override
		public Bitmap get(String key) {
			return cache.get(key);
		}

		@Override
		public void remove(String key) {
			cache.remove(key);
		}

		@Override
		public void evictAll() {
			cache.evictAll();
		}
	};
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3,
			SimpleDownloader.DAEMON_THREADS);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	// The url each view shows last, so an older load that ends late is dropped.
	private static final Map<View, String> sViewUrls = Collections
			.synchronizedMap(new WeakHashMap<View, String>());

	private final Context mContext;
	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
	private final Displayer mDisplayer = new Displayer() {
		@Override
		public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
			show(imageView, bitmap);
		}

		@Override
		public void loadFailDisplay(View imageView, Bitmap bitmap) {
			show(imageView, bitmap);
		}
	};

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		mConfig.setLoadingBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mConfig.setLoadfailBitmap(BitmapFactory.decodeResource(mContext.getResources(), resId));
		return this;
	}

	public void display(final View view, final String url) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		sViewUrls.put(view, url);
		Bitmap cached = sMemoryCache.get(url);
		if (cached != null) {
			mDisplayer.loadCompletedisplay(view, cached, mConfig);
			return;
		}
		show(view, mConfig.getLoadingBitmap());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageToSdcard.loadBitmap(url, 0);
				if (bitmap != null) {
					sMemoryCache.put(url, bitmap);
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(sViewUrls.get(view))) {
							return;
						}
						if (bitmap != null) {
							mDisplayer.loadCompletedisplay(view, bitmap, mConfig);
						} else {
							mDisplayer.loadFailDisplay(view, mConfig.getLoadfailBitmap());
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmapFromMemoryCache(String url) {
		return TextUtils.isEmpty(url) ? null : sMemoryCache.get(url);
	}

	/** Empties the memory cache and the pictures stored on the sd card. */
	public void clearCache() {
		sMemoryCache.evictAll();
		ImageToSdcard.clear();
	}

	@SuppressWarnings("deprecation")
	private void show(View view, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}
}

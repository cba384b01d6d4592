/*
 * Fills ImageViews from URLs. A memory-cache hit is shown at once; otherwise the view gets a
 * placeholder, and one of two pool threads downloads and decodes the image, caches it and posts it
 * to the main thread. Each view's latest URL is recorded, so only the newest request for a view is
 * drawn. Worker threads block at the start of a task while the queue is stopped and resume when
 * startProcessingQueue is called.
 */
package com.elviren.lib.android.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread. The view shows a placeholder until
 * its image arrives; the last URL asked for a view wins. Loading waits while the queue is stopped,
 * for instance while a list flings.
 */
public class ImageLoader {

	public static final int PLACEHOLDER_USER_IMAGE = 0;
	public static final int PLACEHOLDER_MEDIA_IMAGE = 1;

	private static ImageLoader sStoryImageLoader;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * Sized in bytes, not entries. A 400 x 300 ARGB_8888 bitmap counts 1600 x 300 = 480,000 bytes,
	 * so about eight such images fit in the 4 MiB budget before the least recently used one is
	 * evicted.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Weak keys let a discarded view drop out of the map instead of being held by it.
	 */
	private final Map<ImageView, String> mRequested = new WeakHashMap<ImageView, String>();
	private final Object mPauseLock = new Object();
	private boolean mPaused;

	public static synchronized ImageLoader getStoryImageLoader(Context context, Resources resources) {
		if (sStoryImageLoader == null) {
			sStoryImageLoader = new ImageLoader();
		}
		return sStoryImageLoader;
	}

	public void get(String url, ImageView view) {
		get(url, view, PLACEHOLDER_MEDIA_IMAGE);
	}

	public void get(String url, ImageView view, int placeholder) {
		get(url, view, new ColorDrawable(placeholder == PLACEHOLDER_USER_IMAGE ? Color.LTGRAY : Color.DKGRAY));
	}

	public void get(final String url, final ImageView view, Drawable placeholder) {
		// Recording null for a null URL also keeps any earlier download for this view from being
		// shown, since no URL equals null.
		mRequested.put(view, url);
		Bitmap cached = url == null ? null : mCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(placeholder);
		if (url == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				mCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread when the bitmap arrives. If the view has
						// since been asked for another URL, the bitmap stays in the cache only.
						if (url.equals(mRequested.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void stopProcessingQueue() {
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	public void startProcessingQueue() {
		synchronized (mPauseLock) {
			mPaused = false;
			mPauseLock.notifyAll();
		}
	}

	private void waitWhilePaused() {
		synchronized (mPauseLock) {
			// Only the start of a task waits; a download already under way when the queue stops
			// runs to its end. An interrupt ends the wait, and the download goes ahead.
			while (mPaused) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			// decodeStream gives null for data it cannot decode, and the caller treats that like a
			// failed download: nothing is cached or shown.
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

package com.jaldarix.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads the images of list rows off the UI thread. Decoded bitmaps are kept in one cache shared by
 * every list screen; the screens empty it with clearCache() when they pause or run low on memory.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Shows the image at url in view: at once when cached, otherwise after a background download.
	 * The view is tagged with its url, so a row recycled for another entry meanwhile keeps the
	 * newer image.
	 */
	public static void displayImage(final String url, final ImageView view) {
		view.setTag(url);
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageDrawable(null);
		if (url == null || url.length() == 0)
			return;
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = download(url);
				if (loaded == null)
					return;
				cache.put(url, loaded);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/** Downloads and decodes one image; null when it cannot be fetched or decoded. */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Drops every cached bitmap. */
	public static void clearCache() {
		cache.clear();
	}
}

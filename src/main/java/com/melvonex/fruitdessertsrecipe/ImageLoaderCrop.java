package com.melvonex.fruitdessertsrecipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL off the main thread into image views, cropped to fill them. The placeholder
 * shows until the image arrives, and stays when the URL is empty or the image cannot be had.
 */
public class ImageLoaderCrop {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * The URL each view is waiting for, so a recycled view never shows an older image.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoaderCrop(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, Activity activity) {
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.placeholder);
		if (url != null && url.length() > 0) {
			executorService.submit(new PhotosLoader(url, imageView, activity));
		}
	}

	private class PhotosLoader implements Runnable {
		private final String url;
		private final ImageView imageView;
		private final Activity activity;

		PhotosLoader(String url, ImageView imageView, Activity activity) {
			this.url = url;
			this.imageView = imageView;
			this.activity = activity;
		}

		@Override
		public void run() {
			final Bitmap bitmap;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = new BufferedInputStream(conn.getInputStream());
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				return;
			}
			if (bitmap == null) {
				return;
			}
			memoryCache.put(url, bitmap);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}

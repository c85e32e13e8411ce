package com.calvolia.priceminister.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.calvolia.priceminister.API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads product and listing images from their URLs into ImageViews off the UI thread. Images are
 * kept in memory and in files under API.PRICEMINISTER_CACHE_DIR on external storage, where the
 * photo screens also have the camera write. The callers tag each ImageView
 * with its URL, so a recycled row only shows the image it asked for last.
 */
public class ImageLoader {

	private final HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final File cacheDir;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public ImageLoader(Context context) {
		cacheDir = new File(Environment.getExternalStorageDirectory(), API.PRICEMINISTER_CACHE_DIR);
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				synchronized (memoryCache) {
					memoryCache.put(url, bitmap);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				InputStream in = new URL(url).openStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) > 0) {
					out.write(chunk, 0, n);
				}
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			file.delete();
			ALog.e(this, "load()", e);
			return null;
		}
	}
}

package com.brivotra.minicourse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image on a background thread and hands it (null on failure) to the listener on the
 * main thread. With setCache2File(true) and cache true, the image is kept in the cached dir under
 * LoadHeadPPW.getMD5Str of the URL's part after "scheme://host/", and read from there when present.
 */
public class AsyncImageLoaderUtil {
	private boolean cache2File = false;
	private String cachedDir;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageListener {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoaderUtil(Context context) {
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	public void downloadImage(final String url, final boolean cache, final ImageListener listener) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, cache2File && cache && cachedDir != null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onImageLoaded(bitmap, url);
					}
				});
			}
		}.start();
	}

	private Bitmap load(String url, boolean useFile) {
		try {
			File file = null;
			if (useFile) {
				int host = url.indexOf("://");
				int slash = url.indexOf('/', host < 0 ? 0 : host + 3);
				file = new File(cachedDir, LoadHeadPPW.getMD5Str(slash < 0 ? "" : url.substring(slash + 1)));
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null)
						return bitmap;
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			byte[] data = HttpUtil.read(conn);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && file != null) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}

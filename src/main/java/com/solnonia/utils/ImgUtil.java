package com.solnonia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ImgUtil {

	/**
	 * Returns the picture at url, from the cache when it still holds it, else downloaded over HTTP
	 * and kept in the cache by url. Null when there is no url or the picture can't be had.
	 */
	public static Bitmap getImgFromCache(String url, Map<String, SoftReference<Bitmap>> cache) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream is = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			connection.disconnect();
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}

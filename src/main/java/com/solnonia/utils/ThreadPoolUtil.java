/*
 * Loads bitmaps on a fixed pool of five worker threads through ImgUtil.getImgFromCache, sharing
 * one soft-reference cache. Each result is posted back to the handler's thread. The four loadImage
 * overloads differ only in what they do there: set an ImageView, also save the picture and notify
 * imgLoadedListener, hide a progress bar, or pass the bitmap and an index to a callback. A null
 * bitmap leaves views unchanged.
 */
package com.solnonia.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	public static final String TAG = ThreadPoolUtil.class.getSimpleName();

	private static ThreadPoolUtil instance;
	private ExecutorService threadPoll;

	/**
	 * Soft references let the runtime reclaim cached bitmaps when memory runs low. The same map is
	 * handed to ImgUtil on every load.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;

	public ImgLoadedListener imgLoadedListener;

	public interface ImgLoadedListener {
		void loaded(File file, String url);
	}

	public interface ImageCallBack {
		void callBack(Bitmap bitmap, int flag);
	}

	private ThreadPoolUtil() {
		threadPoll = Executors.newFixedThreadPool(5);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static ThreadPoolUtil getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}

	/**
	 * The handler is created with the singleton, so the thread that first calls getInstance
	 * decides whose looper runs every view update.
	 */
	Handler handler = new Handler();

	public void loadImage(final ImageView view, final String imgUrl) {

		threadPoll.submit(new Runnable() {

			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImgUtil.getImgFromCache(imgUrl, imageCache);
					// The try covers only the loading step. An exception inside the posted
					// runnable surfaces on the handler's thread instead.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (bitmap != null) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public void loadImage(final ImageView view, final String imgUrl, final int position) {
		threadPoll.submit(new Runnable() {

			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImgUtil.getImgFromCache(imgUrl, imageCache);
					handler.post(new Runnable() {

						@Override
						public void run() {

							if (bitmap != null) {
								// Saving and notifying happen only when a listener is set.
								// Otherwise the image is just shown.
								if (imgLoadedListener != null) {


									// For "images/photo.jpg" the name becomes "photo.jpg". With no
									// slash, or with a single slash at index 0, the whole URL is
									// used as the file name.
									int index = imgUrl.lastIndexOf("/");

									String imgName = imgUrl;
									if (index > 0) {
										imgName = imgUrl.substring(index + 1);
									}
									DataCache.getInstance().SaveMyPictur(bitmap, imgName);
									// The same file name under NService/Pictures/MyPicture on
									// DataCache's sdCardPath becomes the view's tag. It is passed
									// to the listener together with the original URL.
									File tempFile = new File(DataCache.getInstance().sdCardPath
											+ "/NService/Pictures/MyPicture", imgName);
									if (!tempFile.exists()) {
										tempFile.getParentFile().mkdirs();
									}

									view.setTag(tempFile);
									imgLoadedListener.loaded(tempFile, imgUrl);
								}

								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void loadImage(final ImageView view, final String imgUrl, final ProgressBar progressBar) {

		threadPoll.submit(new Runnable() {

			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImgUtil.getImgFromCache(imgUrl, imageCache);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// The progress bar is hidden even when loading failed and the bitmap
							// is null.
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							if (bitmap != null) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The whole singleton shares one listener, and a later call replaces the earlier one.
	 */
	public void setOnImgLoadedListener(ImgLoadedListener imgLoadedListener) {
		this.imgLoadedListener = imgLoadedListener;

	}

	public void loadImage(final String imgUrl, final int index, final ImageCallBack imageCallBack) {
		threadPoll.submit(new Runnable() {

			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImgUtil.getImgFromCache(imgUrl, imageCache);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null) {
								imageCallBack.callBack(bitmap, index);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}

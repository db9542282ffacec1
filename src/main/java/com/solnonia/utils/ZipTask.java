/*
 * Runnable that waits 1500 ms and then logs its name. getFileId returns the same name that was
 * given to the constructor.
 */
package com.solnonia.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class ZipTask implements Runnable {
	private String name;
	private Bitmap bitmap;
	private ImageView imageView;

	public ZipTask(String name, ImageView img, Bitmap bitmap) {
		this.name = name;
		this.imageView = img;
		this.bitmap = bitmap;
	}

	public String getFileId() {
		return name;
	}

	@Override
	public void run() {

		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			// An interrupt cuts the wait short and prints the stack trace, and the log line still
			// follows.
			e.printStackTrace();
		}

		Log.e("ZipTask", name + " ZipTask ExeCut!!!!!!!!!!");

	}

}

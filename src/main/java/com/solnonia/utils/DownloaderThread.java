package com.solnonia.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solnonia.common.Contract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载的线程
 * */
public class DownloaderThread extends Thread {
	/**
	 * Runs its own Looper. Message 100 starts a download of the URL in obj, 200 pauses, and 300
	 * resumes from nowSize. Progress goes to mainHanlder as 500 (size) and 600 (bytes so far).
	 */
	private Handler mainHanlder;
	private volatile Handler downHandler;
	public volatile boolean isPause = false;
	public volatile boolean isResume = false;
	private volatile int nowSize = 0;
	private int gFileSize = 0;

	public DownloaderThread(Handler mainHanlder) {
		this.mainHanlder = mainHanlder;
	}

	/**
	 * Null until run() has prepared the Looper and created the handler, so callers must wait for
	 * the thread to start.
	 */
	public synchronized Handler getDownHandler() {
		return downHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		downHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					isPause = false;
					isResume = false;
					nowSize = 0;
					startDownThread((String) msg.obj, 0); // 下载
					break;
				case 200: // 暂停
					isPause = true;
					isResume = false;
					break;
				case 300:
					isPause = false;
					isResume = true;
					startDownThread((String) msg.obj, nowSize); // 恢复下载
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		Looper.loop();
	}

	/** Runs startDown on its own thread, so this looper stays free to take a pause (200). */
	private void startDownThread(final String fileUrl, final long startPostion) {
		new Thread() {
			@Override
			public void run() {
				startDown(fileUrl, startPostion);
			}
		}.start();
	}

	/** 文件的下载 */
	public void startDown(String fileUrl, final long startPostion) {

		HttpURLConnection httpURLConnection = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {

			final URL url = new URL(fileUrl);

			httpURLConnection = (HttpURLConnection) url.openConnection();

			if (isResume) {

				// Sent only on resume, reusing the size from the first start, e.g.
				// "bytes=1024-4096" after 1 KiB of a 4096-byte file, or "bytes=1024-" when the
				// server gave no size.
				httpURLConnection.setRequestProperty("Range", "bytes=" + startPostion + "-" + (gFileSize > 0 ? gFileSize : ""));

			} else {

				// HttpURLConnection reports -1 when the length is unknown, and that value is
				// passed on as-is.
				int fileSize = httpURLConnection.getContentLength();

				gFileSize = fileSize;
				// 通知主线程文件大小
				Message msgstart = new Message();
				msgstart.what = 500;
				msgstart.arg1 = fileSize;
				mainHanlder.sendMessage(msgstart);

			}

			is = httpURLConnection.getInputStream();

			// The local name is whatever follows the last "/" in the URL, appended directly to
			// Contract.DATACACHEPATH.
			String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
			File f = new File(Contract.DATACACHEPATH + fileName);

			if (!f.exists()) {

				f.createNewFile();

			}

			raf = new RandomAccessFile(f, "rw");
			// A resume writes after the bytes already saved. A fresh start writes from 0, and
			// cutting the file there drops any longer earlier content.
			raf.setLength(startPostion);
			raf.seek(startPostion);

			int len = -1;
			byte[] buff = new byte[1024];
			if (isResume) {

				this.nowSize = (int) startPostion;
			}

			while (!isPause) {

				len = is.read(buff);

				if (len == -1) {

					break;
				}

				raf.write(buff, 0, len);

				nowSize += len;

				// 通知主线程当前已下载大小
				Message msg = new Message();
				// Reported after every chunk of up to 1024 bytes.
				msg.what = 600;
				msg.arg1 = nowSize;
				mainHanlder.sendMessage(msg);

			}

		} catch (MalformedURLException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}
}

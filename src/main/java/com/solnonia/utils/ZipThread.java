/*
 * Polls the shared ZipQueue instance in a loop and hands each task to a pool of ten threads,
 * sleeping one second whenever no task is returned. setStop(true) ends the loop at its next check.
 * The pool is then shut down, which lets tasks already submitted finish.
 */
package com.solnonia.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程类,不停的运行把队列中的任务放入线程池中执行
 * 
 * 
 */
public class ZipThread implements Runnable {

	/**
	 * 线程池大小
	 */
	private final int POOL_SIZE = 10;

	/**
	 * 休眠时间
	 */
	private final int SLEEP_TIME = 1000;

	/**
	 * 运行标志
	 */
	private volatile boolean isStop = false;

	private ZipQueue zipQueue;

	private ExecutorService pool;

	public ZipThread() {
		zipQueue = ZipQueue.getInstance();
		pool = Executors.newFixedThreadPool(POOL_SIZE);

	}

	@Override
	public void run() {
		while (!isStop) {
			ZipTask zipTask = zipQueue.getTask();
			if (zipTask != null) {
				pool.execute(zipTask);
			} else {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					// An interrupt does not stop the loop; only the isStop flag does.
					e.printStackTrace();
				}
			}
		}
		if (isStop) {
			pool.shutdown();
		}
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}

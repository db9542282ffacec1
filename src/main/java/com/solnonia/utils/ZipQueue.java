package com.solnonia.utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The queue of picture tasks that ZipThread hands to its pool.
 */
public class ZipQueue {

	private static ZipQueue instance;
	private ConcurrentLinkedQueue<ZipTask> tasks = new ConcurrentLinkedQueue<ZipTask>();

	private ZipQueue() {
	}

	public static synchronized ZipQueue getInstance() {
		if (instance == null) {
			instance = new ZipQueue();
		}
		return instance;
	}

	/**
	 * Takes the oldest task, or null when the queue is empty.
	 */
	public ZipTask getTask() {
		return tasks.poll();
	}
}

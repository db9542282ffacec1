/*
 * A single shared instance comes from getInstance. init must run with a Context before any crash,
 * because it sets logFile and installs the handler. The handler that was set before is kept in
 * defaultHandler, and uncaughtException passes each crash to it after writing the crash to the
 * log.
 */
package com.solnonia.api;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The default uncaught-exception handler: it appends each crash to crash.log in the app's files
 * folder, then hands the crash on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created on the first getInstance call and never replaced, so every init call works on the
	 * same object.
	 */
	private static CrashHandler instance;
	/**
	 * Stays null if no handler was installed before init; then a crash is only logged.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private File logFile;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// If init has not run, logFile is null, FileWriter throws, and the crash only reaches the
		// Android log through the catch below.
		logFile = new File(context.getFilesDir(), "crash.log");
		// This guard keeps a second init from storing this object as its own defaultHandler, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The second argument opens the file in append mode, so earlier crash entries stay
			// above the new one.
			PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
			// Each entry starts with the local time, to the second, and the thread's name; the
			// stack trace follows on the next lines.
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " "
					+ thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "crash not recorded", e);
		}
		// Handing on comes after the write, so the entry is on disk before the earlier handler
		// runs.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

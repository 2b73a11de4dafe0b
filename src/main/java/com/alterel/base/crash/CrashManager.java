/*
 * Keeps one shared handler that init installs as the process-wide default for uncaught exceptions.
 * A crash log holds the config's identity fields, the crash time, the thread name and the stack
 * trace. getLogFiles later finds the same files by stem and suffix so they can be uploaded. The
 * static config is read on both paths, so setConfig has to run first.
 */
package com.alterel.base.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The default uncaught-exception handler: writes a crash log into the config's save path, then
 * hands the exception on to the handler that was installed before.
 */
public final class CrashManager implements Thread.UncaughtExceptionHandler {
	private static final CrashManager INSTANCE = new CrashManager();
	private static BaseCrashConfig config;
	/**
	 * The default handler found at init; stays null when there was none, and then nothing runs
	 * after the log is written.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	public static void setConfig(BaseCrashConfig crashConfig) {
		config = crashConfig;
	}

	public static CrashManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this handler is already the default stops a second init from recording
		// itself as its own previous handler, which would make uncaughtException call itself.
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// A failure while logging is printed and swallowed so the exception still reaches the
		// previous handler.
		try {
			writeLog(thread, throwable);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * Named from the log file name and the time, e.g. crash_demo_1700000000000.log.
	 */
	private void writeLog(Thread thread, Throwable throwable) throws Exception {
		long now = System.currentTimeMillis();
		File dir = new File(config.getFileSavePath());
		dir.mkdirs();
		PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, config.getLogFileName() + "_" + now + ".log")));
		try {
			writer.println("crash id: " + config.getCrashId());
			writer.println("channel id: " + config.getChannelId());
			writer.println("version code: " + config.getVersionCode());
			writer.println("data version: " + config.getDataVersion());
			writer.println("sdk version: " + config.getSdkVersion());
			writer.println("time: " + now);
			writer.println("thread: " + thread.getName());
			throwable.printStackTrace(writer);
		} finally {
			writer.close();
		}
		// Runs only after the writer closed; an exception while writing propagates first and skips
		// this call.
		config.setLastCrashTime(now);
	}

	/**
	 * The crash logs in the save path, newest first; an empty array when there are none.
	 */
	public File[] getLogFiles() {
		final String prefix = config.getLogFileName() + "_";
		File[] files = new File(config.getFileSavePath()).listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".log"));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newer modification time first; equal times fall back to reverse name order, so
				// names with timestamps of the same length also come out newest first.
				int byTime = Long.compare(b.lastModified(), a.lastModified());
				return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
			}
		});
		return files;
	}
}

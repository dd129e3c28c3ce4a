/*
 * Thin wrappers over android.util.Log that write nothing unless ENABLE_LOG is true.
 */
package com.welsavel.core.utils;

import android.util.Log;

/**
 * Logging switched off as a whole by ENABLE_LOG.
 */
public final class AppLog {

	/**
	 * A constant false, so every wrapper skips its call; turning it true makes each wrapper pass
	 * its arguments on to Log.
	 */
	public static final boolean ENABLE_LOG = false;

	public static void d(String tag, String msg) {
		if (ENABLE_LOG) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (ENABLE_LOG) Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (ENABLE_LOG) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (ENABLE_LOG) Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (ENABLE_LOG) Log.w(tag, msg, tr);
	}
}

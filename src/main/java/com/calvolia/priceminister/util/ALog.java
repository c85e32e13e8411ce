/*
 * Sends app log messages to Android's Log under one fixed tag, optionally prefixed with the simple
 * name of a source class or of an object's class. Debug, info and verbose output must pass two
 * gates, the ENABLED flag and a bit mask, while error output is written without either check.
 */
package com.calvolia.priceminister.util;

import android.util.Log;

import com.calvolia.priceminister.API;

public class ALog {
	
	/**
	 * Each level is one bit: verbose 1, debug 2, info 4, so ALL_MASK is 7.
	 */
	public static final int MASK_NONE = 0;
	public static final int MASK_VERBOSE = 0x1 << 0;
	public static final int MASK_DEBUG = 0x1 << 1;
	public static final int MASK_INFO = 0x1 << 2;

	public static final int ALL_MASK = MASK_VERBOSE | MASK_DEBUG | MASK_INFO;

	public static final int LEVEL = ALL_MASK;

	private static final String TAG = "PRICE";
	public static final boolean ENABLED = API.IS_SANDBOX_MODE;

	public static boolean isMaskEnabled(int mask) {
		// True when the mask shares a bit with LEVEL; with LEVEL at 7, MASK_DEBUG gives 2 & 7 = 2,
		// so true, while MASK_NONE gives 0, so false.
		return (mask & LEVEL) > 0;
	}

	public static void d(String msg) {
		if (ENABLED && isMaskEnabled(MASK_DEBUG)) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (ENABLED && isMaskEnabled(MASK_INFO)) {
			Log.i(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (ENABLED && isMaskEnabled(MASK_VERBOSE)) {
			Log.v(TAG, msg);
		}
	}

	public static void d(Class<?> sourceClass, String msg) {
		d(sourceClass.getSimpleName() + ": " + msg);
	}

	public static void i(Class<?> sourceClass, String msg) {
		i(sourceClass.getSimpleName() + ": " + msg);
	}

	public static void v(Class<?> sourceClass, String msg) {
		v(sourceClass.getSimpleName() + ": " + msg);
	}

	public static void d(Object objSource, String msg) {
		d(objSource.getClass(), msg);
	}

	public static void i(Object objSource, String msg) {
		i(objSource.getClass(), msg);
	}

	public static void v(Object objSource, String msg) {
		v(objSource.getClass(), msg);
	}

	public static void e(Class<?> sourceClass, String msg, Throwable tr) {
		Log.e(TAG, sourceClass.getSimpleName() + ": " + msg, tr);
	}

	public static void e(Class<?> sourceClass, String msg) {
		Log.e(TAG, sourceClass.getSimpleName() + ": " + msg);
	}

	public static void e(Object objSource, String msg, Throwable tr) {
		e(objSource.getClass(), msg, tr);
	}

	public static void e(Object objSource, String msg) {
		e(objSource.getClass(), msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable tr) {
		// Logs the throwable with the fixed message "Exception".
		ALog.e("Exception", tr);
	}
}

/*
 * Logging wrappers under one fixed tag that print only when BuildConfig.DEBUG is true, so release
 * builds log nothing.
 */
package com.evmebex.common.util;

import android.util.Log;

import com.evmebex.BuildConfig;

/**
 * 日志工具类：仅在调试版本输出
 */
public class L {
	private static final String TAG = "evmebex";

	public static void e(String msg) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, msg);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, msg);
	}
}

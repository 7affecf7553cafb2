/*
 * Shows a long-duration Toast. It must be called on a thread with a Looper, normally the main
 * thread.
 */
package com.evmebex.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {
	// 长时间显示Toast
	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}

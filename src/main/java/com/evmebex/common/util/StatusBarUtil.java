/*
 * Status bar helpers that act only on API 21 (Lollipop) and above. On older versions both methods
 * do nothing.
 */
package com.evmebex.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏处理工具类
 */
public class StatusBarUtil {
	// 状态栏透明（5.0及以上由应用绘制状态栏背景）
	public static void transparencyBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The translucent-status flag must be cleared and system-bar background drawing
			// enabled, otherwise setStatusBarColor has no effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		}
	}

	// 设置状态栏颜色
	public static void setStatusBarColor(Activity activity, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// colorId is a colour resource id and is resolved here; it is not an ARGB value.
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
		}
	}
}

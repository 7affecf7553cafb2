package com.umeng.analytics;

import android.content.Context;

/**
 * 替身（stub）：统计分析SDK，本机无法获得该SDK。页面统计不做任何事。
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

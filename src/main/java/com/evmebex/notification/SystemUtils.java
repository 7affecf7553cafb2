/*
 * Reports whether any running process has the given name, by scanning ActivityManager's list of
 * running app processes.
 */
package com.evmebex.notification;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统相关工具类
 */
public class SystemUtils {
	/**
	 * 判断应用的进程是否在运行
	 * @param packageName 应用的包名（即进程名）
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		// A null or empty list, or no matching name, gives false.
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				if (info.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
}

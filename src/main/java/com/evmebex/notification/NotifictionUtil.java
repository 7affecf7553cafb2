/*
 * Checks whether the user allows this app's notifications, and opens the system settings screen
 * where they can be turned on.
 */
package com.evmebex.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知开关的检查与设置
 */
public class NotifictionUtil {
	// 应用的通知是否已打开
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	// 打开系统中本应用的通知设置
	public static void goToSet(Context context) {
		Intent intent;
		// API 26 and above has a dedicated notification settings screen for an app, keyed by
		// package name. Earlier versions open the general app details page through a package: URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
		// NEW_TASK is needed because context may not be an Activity, for example a Service or the
		// Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

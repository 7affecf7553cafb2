/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize adds
 * getFolderSize over both directories and formats the byte count, and clearAllCache runs deleteDir
 * on both. The helpers treat a null or missing directory as empty.
 */
package com.evmebex.common;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存的大小计算与清除
 */
public class DataCleanManager {

	// 获取缓存大小（内部缓存与外部缓存）
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return getFormatSize(cacheSize);
	}

	// 清除所有缓存
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	// 删除目录下的所有文件，目录本身保留
	private static void deleteDir(File dir) {
		// Children are deleted depth-first, so each directory is already empty when its delete()
		// runs. The top directory itself is kept.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			deleteDir(child);
			child.delete();
		}
	}

	// 目录大小（字节）
	private static long getFolderSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	// 格式化大小：KB、MB、GB、TB
	private static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB", "TB" };
		// Bytes are converted to KB first, and anything under 1024 bytes reports 0KB. For example,
		// 3,145,728 bytes gives 3072 KB, then 3 MB, printed as "3.00MB". The loop stops at TB, so
		// larger sizes stay in TB.
		double value = size / 1024;
		if (value < 1)
			return "0KB";
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}

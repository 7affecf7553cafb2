/*
 * Helpers that drive the Robolectric main looper. until runs idle passes every 20 ms until the
 * condition holds, and throws AssertionError after 10 seconds. loaded fires the WebView client's
 * success callbacks and records a URL.
 */
package com.evmebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

/** 测试辅助：运行主线程消息循环，直到条件成立（最多10秒） */
public class Looping {
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("等待超时");
			Thread.sleep(20);
		}
	}

	// 网页加载完成（Robolectric的WebView不加载网页，只回调）
	public static void loaded(WebView web, String url) {
		// The client callbacks run first, then loadUrl records url as the last loaded URL, then
		// the looper runs any work they posted.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		web.loadUrl(url);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

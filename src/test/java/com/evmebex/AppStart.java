/*
 * Runs the app in Robolectric as a manual launcher rather than an assertion test. It starts
 * AppServer with messages read from a TSV file, launches MainTabActivity from the package's launch
 * intent and starts the NotificationService the activity asked for. It prints the visible tab's
 * label and the last URL its WebView loaded. It then drives the main looper for -Dseconds seconds
 * (default 10), printing each new notification's title and text, and finally stops the server.
 */
package com.evmebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmebex.notification.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import appserver.AppServer;

/**
 * 启动：不是测试。在Robolectric中像安卓一样从启动Intent打开应用，服务器替身同时运行，
 * 主线程消息循环运行 -Dseconds 秒，打印屏幕上显示的标签、其网页地址和每条通知。
 * mvn -q test -Dtest=AppStart -Dseconds=10
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start();
		server.addMessages(new File("stubs/server/messages.tsv"));
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.evmebex");
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
		// 安卓会创建Activity启动的服务
		Intent service = shadowOf(app).getNextStartedService();
		// Robolectric only records startService, so the service is built and started here to make
		// it actually poll.
		Robolectric.buildService(NotificationService.class, service).create()
				.startCommand(0, 1);
		Class<?>[] tabs = { MainTab1.class, MainTab2.class, MainTab3.class, MainTab4.class };
		int[] texts = { R.id.main_tab_text1, R.id.main_tab_text2, R.id.main_tab_text3, R.id.main_tab_text4 };
		for (Fragment tab : activity.getFragmentManager().getFragments()) {
			for (int i = 0; i < tabs.length; i++) {
				// Only the visible fragment is printed. tabs is parallel to texts, so index i
				// gives the matching label.
				if (tabs[i].isInstance(tab) && tab.isVisible()) {
					System.out.println("屏幕：" + ((TextView) activity.findViewById(texts[i])).getText() + "，网页："
							+ shadowOf((WebView) tab.getView().findViewById(R.id.mWebView)).getLastLoadedUrl());
				}
			}
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Integer.getInteger reads the system property, so -Dseconds=30 gives a 30-second run, and
		// a missing value gives 10.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
		int shown = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Notification> all = shadowOf(nm).getAllNotifications();
			// shown counts the notifications already printed, so each one is printed once across
			// passes.
			for (; shown < all.size(); shown++) {
				Notification n = all.get(shown);
				System.out.println("通知：" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
			// Pauses between looper passes so the polling thread and the server can work.
			Thread.sleep(100);
		}
		server.stop();
	}
}

/*
 * Robolectric tests of NotificationService polling AppServer, and of the receivers around it. Each
 * test gets a new server with three messages. After each test, the service is destroyed and its
 * polling thread joined before the server stops. The tests check one notification per message,
 * each with a tap intent for its own page, and that a saved login cookie selects that user's
 * messages. They also check that a reply without the expected fields posts nothing and does not
 * stop polling, that destroy schedules a restart about 5 s later, that boot starts the service,
 * and how a tap opens a message whether or not the app's process is running.
 */
package com.evmebex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmebex.Looping;
import com.evmebex.MainTabActivity;
import com.evmebex.broadcast.NotificationReceiver;
import com.evmebex.common.util.CookieUtil;
import com.evmebex.webview.WebviewShow;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppServer server;
	private ServiceController<NotificationService> service;

	@Before
	public void startServer() throws Exception {
		server = serverWithMessages();
	}

	@After
	public void stop() throws Exception {
		// service is null when a test never started it, as in bootStartsTheService and
		// tapOpensMessageWhetherAppIsAliveOrNot.
		if (service != null) {
			// 等轮询线程结束，它的最后一次请求不会落到下一个测试
			service.destroy();
			((Thread) ReflectionHelpers.getField(service.get(), "myThread")).join();
		}
		server.stop();
	}

	private static AppServer serverWithMessages() throws Exception {
		AppServer server = AppServer.start();
		// User "0" has messages 1 and 2 and user "7" has message 3. Without a login only the first
		// two are posted; after saving uid 7 only the third is.
		server.addMessage("0", 1, "pms", "订单已发货", "订单1已发货");
		server.addMessage("0", 2, "pms", "新的报价", "工厂已报价");
		server.addMessage("7", 3, "pms", "会员消息", "优惠券待领取");
		return server;
	}

	// 轮询间隔缩短为1秒
	private void startService() {
		service = Robolectric.buildService(NotificationService.class);
		service.get().sleepTime_first = 200;
		service.get().sleepTime_begin = 1000;
		// The delays are set before create(), so the service uses 200 ms and 1000 ms from its
		// first poll.
		service.create().startCommand(0, 1);
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Keeps the main looper running for millis milliseconds instead of sleeping, so work
		// queued on it still runs.
		Looping.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void pollPostsEachMessageOnceAndReportsIt() throws Exception {
		startService();
		// With no saved cookie, only user 0's two messages arrive.
		Looping.until(() -> posted().size() == 2);
		Notification first = posted().get(0);
		assertEquals("订单已发货", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("订单1已发货", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("新的报价", posted().get(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		// The tap intent is a broadcast to NotificationReceiver that carries argsBundle.
		assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());
		// 每条通知打开自己的消息
		assertEquals("https://m.app.example/company/msg_list.html?msg_id=1&msg_type=pms",
				tap.getBundleExtra("argsBundle").getString("webUrl"));
		assertEquals("https://m.app.example/company/msg_list.html?msg_id=2&msg_type=pms", shadowOf(posted().get(1).contentIntent)
				.getSavedIntent().getBundleExtra("argsBundle").getString("webUrl"));
		// 已回报的消息，下一次轮询不再推送
		idleFor(2500);
		// The count is still 2 after at least two more one-second polls, so no message is posted
		// twice.
		assertEquals(2, posted().size());
	}

	@Test
	public void loggedInUserGetsOwnMessages() throws Exception {
		// The cookie saved under uid 7 makes the service fetch user 7's messages, so only message
		// 3 is posted.
		CookieUtil.saveCookie(app, "7", "app_cookie_uid=7");
		startService();
		Looping.until(() -> posted().size() == 1);
		assertEquals("会员消息", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void brokenAnswerPostsNothingAndPollingGoesOn() throws Exception {
		// The normal server is replaced by one whose reply is valid JSON but whose item carries
		// only an id.
		server.stop();
		AtomicInteger asked = new AtomicInteger();
		HttpsServer broken = AppServer.listen(exchange -> {
			byte[] body = "{\"data\":[{\"id\":1}]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			asked.incrementAndGet();
		});
		try {
			startService();
			// Waits for at least one request, then 300 ms more, long enough for any notification
			// to have been posted.
			Looping.until(() -> asked.get() > 0);
			idleFor(300);
			assertEquals(0, posted().size());
		} finally {
			broken.stop(0);
			// A normal server is restored. The final wait shows that the same service still polls
			// and now posts both messages.
			server = serverWithMessages();
		}
		Looping.until(() -> posted().size() == 2);
	}

	@Test
	public void destroySetsRestartAlarm() {
		startService();
		long now = System.currentTimeMillis();
		service.destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The restart alarm must fire about 5 s after destroy, within one second either way.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 5000)) < 1000);
	}

	@Test
	public void bootStartsTheService() {
		// A boot-completed broadcast must reach a receiver that starts NotificationService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tapOpensMessageWhetherAppIsAliveOrNot() {
		Bundle args = new Bundle();
		args.putString("webUrl", "https://m.app.example/company/msg_list.html?msg_id=1&msg_type=pms");
		args.putString("visible_more", "gone");
		Intent tap = new Intent(app, NotificationReceiver.class).putExtra("argsBundle", args);

		app.sendBroadcast(tap);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 应用在运行：主界面在下，消息页面在上
		Intent[] started = { shadowOf(app).getNextStartedActivity(), shadowOf(app).getNextStartedActivity() };
		// The order of the two starts is not fixed, so the page intent is picked by class name.
		Intent page = started[0].getComponent().getClassName().equals(WebviewShow.class.getName()) ? started[0] : started[1];
		Intent main = page == started[0] ? started[1] : started[0];
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(WebviewShow.class.getName(), page.getComponent().getClassName());
		assertEquals(args.getString("webUrl"), page.getStringExtra("webUrl"));
		assertEquals("gone", page.getStringExtra("visible_more"));

		// An empty process list means no process of the app is reported as running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		app.sendBroadcast(tap);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// When the app is not running, only MainTabActivity starts, carrying the bundle as
		// argsBundle; its onCreate then opens the page.
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(args.getString("webUrl"), launch.getBundleExtra("argsBundle").getString("webUrl"));
	}
}

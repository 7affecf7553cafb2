package com.evmebex.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.TextView;

import com.evmebex.Looping;
import com.evmebex.R;
import com.evmebex.webview.WebviewShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private AppServer server;

	// 在测试中启动：服务器与应用使用同一SSL实现
	@Before
	public void startServer() throws Exception {
		server = AppServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(SettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void versionAndCacheRows() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new RandomAccessFile(new File(app.getCacheDir(), "a.tmp"), "rw").setLength(2048);
		SettingActivity activity = open();
		assertEquals("当前版本1.0.1", text(activity, R.id.setting_check_update_code));
		assertEquals("2.00KB", text(activity, R.id.setting_cache_mb));

		new File(app.getExternalCacheDir(), "sub").mkdirs();
		new RandomAccessFile(new File(app.getExternalCacheDir(), "sub/b.tmp"), "rw").setLength(1024 * 1024);
		assertEquals("1.00MB", text(open(), R.id.setting_cache_mb));

		activity.findViewById(R.id.setting_clear_cache).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0KB", text(activity, R.id.setting_cache_mb));
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getCacheDir().listFiles().length);
		assertEquals(0, app.getExternalCacheDir().listFiles().length);
		assertEquals("0KB", text(open(), R.id.setting_cache_mb));
	}

	@Test
	public void notificationRowShowsStateAndOpensSettings() {
		SettingActivity enabled = open();
		assertEquals("已打开", text(enabled, R.id.setting_notification_code));
		enabled.findViewById(R.id.setting_notification).performClick();
		assertEquals(null, shadowOf(enabled).getNextStartedActivity());

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).setNotificationsEnabled(false);
		SettingActivity refused = open();
		assertEquals("未打开", text(refused, R.id.setting_notification_code));
		assertEquals(Color.RED, ((TextView) refused.findViewById(R.id.setting_notification_code)).getCurrentTextColor());
		refused.findViewById(R.id.setting_notification).performClick();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		assertEquals("com.evmebex", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void infoRowsOpenTheirPages() {
		SettingActivity activity = open();
		int[] rows = { R.id.setting_about_us, R.id.setting_payment, R.id.setting_contact_us };
		String[] pages = { "2", "18", "6" };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebviewShow.class.getName(), intent.getComponent().getClassName());
			assertEquals("https://m.shop.example/explain/" + pages[i] + ".html", intent.getStringExtra("webUrl"));
		}
		activity.findViewById(R.id.actionbar_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitAsksFirst() {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_exit).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		activity.findViewById(R.id.setting_exit).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		File apk = File.createTempFile("evmebex-1.1", ".apk");
		Files.write(apk.toPath(), new byte[50000]);
		server.setNewestVersion(2, "1.1", apk);
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_check_update).performClick();
		Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(offer).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertFalse(progress.isShowing());
		assertEquals("正在更新：100%", ((TextView) progress.findViewById(R.id.BeingUpdated)).getText().toString());
	}

	@Test
	public void currentOrUnreachableIsTold() throws Exception {
		server.setNewestVersion(1, "1.0", File.createTempFile("evmebex-1.0", ".apk"));
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_check_update).performClick();
		Looping.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		server.stop();
		try {
			activity.findViewById(R.id.setting_check_update).performClick();
			Looping.until(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = AppServer.start();
		}
	}
}

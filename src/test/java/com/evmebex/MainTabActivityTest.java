/*
 * Robolectric tests of MainTabActivity. launch builds and sets up the activity, shown finds the
 * visible fragment, webView gets a tab's mWebView, and tap clicks a view and then drains the main
 * looper. The tests cover a normal launch (first tab and NotificationService started), tab
 * switching that keeps each fragment and its page, and the argsBundle hand-off to WebviewShow.
 * They also cover picture upload through the file chooser, including cancel and an unresolvable
 * pick, and check that ExitApplication.exit finishes every registered screen and kills the
 * process.
 */
package com.evmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmebex.common.ExitApplication;
import com.evmebex.notification.NotificationService;
import com.evmebex.webview.WebviewShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	static MainTabActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
	}

	/**
	 * Returns the first visible fragment, which is the only one after setSelect, or null if none
	 * is visible.
	 */
	static Fragment shown(Activity activity) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f.isVisible())
				return f;
		}
		return null;
	}

	static WebView webView(Fragment tab) {
		return (WebView) tab.getView().findViewById(R.id.mWebView);
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The click commits a FragmentTransaction, which runs later on the main looper; idling
		// applies it before the test inspects the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void launchOpensFirstTabAndStartsService() {
		// The package's launch intent, as the system would send it. It has no argsBundle, so no
		// extra page opens.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evmebex");
		MainTabActivity activity = launch(launch);
		Fragment tab = shown(activity);
		assertTrue(tab instanceof MainTab1);
		assertEquals("file:///android_asset/index.html", shadowOf(webView(tab)).getLastLoadedUrl());
		int selected = activity.getResources().getColor(R.color.status_bgcolor);
		assertEquals(selected, ((TextView) activity.findViewById(R.id.main_tab_text1)).getCurrentTextColor());
		// Only the selected tab's label uses status_bgcolor.
		assertTrue(((TextView) activity.findViewById(R.id.main_tab_text2)).getCurrentTextColor() != selected);
		assertEquals(NotificationService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchAndKeepTheirPages() {
		// A bare Intent is enough, because MainTabActivity reads only the optional argsBundle
		// extra.
		MainTabActivity activity = launch(new Intent());
		tap(activity, R.id.main_tab_layout2);
		Fragment orders = shown(activity);
		assertTrue(orders instanceof MainTab2);
		assertEquals("https://m.shop.example/order/index.html", shadowOf(webView(orders)).getLastLoadedUrl());
		// 有历史时显示返回按钮；分享发送固定的页面地址
		WebView web = webView(orders);
		// setCanGoBack makes the WebView report history, and loaded then runs the page-finished
		// callbacks that show the back button.
		shadowOf(web).setCanGoBack(true);
		Looping.loaded(web, "https://m.shop.example/order/2.html");
		android.view.View back = orders.getView().findViewById(R.id.maintab_back);
		assertEquals(android.view.View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		orders.getView().findViewById(R.id.maintab_more).performClick();
		// The share button starts a chooser, and the actual send intent is wrapped in its
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("找订单-示例应用，请访问：https://m.shop.example/order/index.html", send.getStringExtra(Intent.EXTRA_TEXT));
		tap(activity, R.id.main_tab_layout3);
		assertEquals("https://m.shop.example/factory/index.html", shadowOf(webView(shown(activity))).getLastLoadedUrl());
		tap(activity, R.id.main_tab_layout4);
		assertEquals("https://m.shop.example/company/index.html", shadowOf(webView(shown(activity))).getLastLoadedUrl());
		tap(activity, R.id.main_tab_layout2);
		// It is the same fragment instance, which shows the tab was hidden and shown again rather
		// than recreated.
		assertSame(orders, shown(activity));
		assertEquals(activity.getResources().getColor(R.color.status_bgcolor),
				((TextView) activity.findViewById(R.id.main_tab_text2)).getCurrentTextColor());
	}

	@Test
	public void argsBundleOpensMessagePage() {
		Bundle args = new Bundle();
		args.putString("webUrl", "https://m.app.example/company/msg_list.html?msg_id=5&msg_type=pms");
		args.putString("visible_more", "gone");
		// Behaves like a notification tap that arrives while the app is not running. The bundle's
		// values must reach WebviewShow unchanged.
		MainTabActivity activity = launch(new Intent().putExtra("argsBundle", args));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewShow.class.getName(), started.getComponent().getClassName());
		assertEquals("https://m.app.example/company/msg_list.html?msg_id=5&msg_type=pms", started.getStringExtra("webUrl"));
		assertEquals("gone", started.getStringExtra("visible_more"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pictureUploadReachesThePageCompressed() throws Exception {
		MainTabActivity activity = launch(new Intent());
		WebView web = webView(shown(activity));
		final Uri[][] answer = new Uri[1][];
		// answer[0] holds what the page gets back; an empty array means no file.
		ValueCallback<Uri[]> callback = value -> answer[0] = value;
		// The page asks for a file through onShowFileChooser, the path used on API 21 and above.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// The picked picture is a 40×30 JPEG written to the cache directory.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Exactly one file comes back. It is named .jpg and is not empty.
		assertEquals(1, answer[0].length);
		File compressed = new File(answer[0][0].getPath());
		assertTrue(compressed.getName().endsWith(".jpg"));
		assertTrue(compressed.length() > 0);

		// 取消选择：网页得到空结果
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		// A cancel must still answer the callback, with an empty array.
		assertEquals(0, answer[0].length);

		// 选中的图片找不到路径：网页得到空结果，旧版选择器不崩溃
		Uri lost = Uri.parse("content://media/external/images/media/9");
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Reset so that the assertion proves a new empty answer arrived.
		answer[0] = null;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(lost));
		assertEquals(0, answer[0].length);
		// Starts as Uri.EMPTY, so assertNull proves the older openFileChooser callback was
		// answered with null.
		final Uri[] old = { Uri.EMPTY };
		((com.evmebex.webview.LcjWebChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(value -> old[0] = value, "image/*");
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(lost));
		assertNull(old[0]);
	}

	@Test
	public void exitFinishesEveryRegisteredScreen() {
		MainTabActivity activity = launch(new Intent());
		// A second screen. exit must finish it too, which only happens if it registered itself
		// with ExitApplication.
		WebviewShow page = Robolectric.buildActivity(WebviewShow.class,
				new Intent().putExtra("webUrl", "https://m.shop.example")).setup().get();
		ExitApplication.getInstance().exit();
		assertTrue(activity.isFinishing());
		assertTrue(page.isFinishing());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}

package com.evmebex.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmebex.MainTab4;
import com.evmebex.MainTabActivity;
import com.evmebex.R;
import com.evmebex.common.util.CookieUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
	private static ActivityController<WebviewShow> launch(String url, String visibleMore) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewShow.class).putExtra("webUrl", url)
				.putExtra("visible_more", visibleMore);
		return Robolectric.buildActivity(WebviewShow.class, intent).setup();
	}

	private static WebviewShow open(String url, String visibleMore) {
		return launch(url, visibleMore).get();
	}

	private static WebView web(Activity activity) {
		return (WebView) activity.findViewById(R.id.mWebView);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linksOpenByKind() {
		WebviewShow page = open("https://m.shop.example/a.html", null);
		WebView web = web(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.shop.example/b.html#applink");
		Intent applink = shadowOf(page).getNextStartedActivity();
		assertEquals(WebviewShow.class.getName(), applink.getComponent().getClassName());
		assertEquals("https://m.shop.example/b.html#applink", applink.getStringExtra("webUrl"));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.shop.example/c.html");
		assertEquals("https://m.shop.example/c.html", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void finishedPageStoresLoginAndClosesLoading() {
		WebviewShow page = open("https://m.shop.example/login.html", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://m.shop.example", "app_cookie_uid=7");
		cookies.setCookie("https://m.shop.example", "app_cookie_key=k1");
		cookies.setCookie("https://m.shop.example", "app_cookie_val=v1");
		com.evmebex.Looping.loaded(web(page), "https://m.shop.example/login.html");
		assertFalse(loading.isShowing());
		assertEquals("7", CookieUtil.getCookie(page).get(0).getName());

		// 网页退出登录：本地Cookie清除
		((JavaScriptinterface) shadowOf(web(page)).getJavascriptInterface("android")).cookieSync("logout");
		assertTrue(CookieUtil.getCookie(page).isEmpty());

		// 空的Cookie值不妨碍保存登录
		cookies.setCookie("https://m.shop.example", "app_cookie_uid=8");
		cookies.setCookie("https://m.shop.example", "app_cookie_key=");
		cookies.setCookie("https://m.shop.example", "app_cookie_val=v2");
		com.evmebex.Looping.loaded(web(page), "https://m.shop.example/login.html");
		assertEquals("8", CookieUtil.getCookie(page).get(0).getName());
	}

	@Test
	public void errorPageRetriesFailingUrl() {
		WebviewShow page = open("https://m.shop.example/a.html", null);
		WebView web = web(page);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
				"https://m.shop.example/a.html");
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		((WebviewShow.JsInterface) shadowOf(web).getJavascriptInterface("jsinterface")).errorReload();
		idle();
		assertEquals("https://m.shop.example/a.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTitleAndCleanLink() {
		WebviewShow page = open("https://m.shop.example/a.html", null);
		WebView web = web(page);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "订单详情");
		assertEquals("订单详情", ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.shop.example/d.html#applink");
		shadowOf(page).getNextStartedActivity();
		page.findViewById(R.id.actionbar_more).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("订单详情", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("订单详情，请访问：https://m.shop.example/a.html", send.getStringExtra(Intent.EXTRA_TEXT));

		// 非http链接分享网站首页，#applink 被去掉
		com.evmebex.ShareConfig.showShare("file:///android_asset/index.html", "示例应用", page);
		send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("示例应用，请访问：https://m.app.example", send.getStringExtra(Intent.EXTRA_TEXT));
		com.evmebex.ShareConfig.showShare("https://m.shop.example/e.html#applink", "示例应用", page);
		send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("示例应用，请访问：https://m.shop.example/e.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pageButtonsAndBackKey() {
		WebviewShow hidden = open("https://m.shop.example/company/msg_list.html", "gone");
		assertEquals(View.GONE, hidden.findViewById(R.id.actionbar_more).getVisibility());

		WebviewShow page = open("https://m.shop.example/a.html", null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.actionbar_more).getVisibility());
		WebView web = web(page);
		shadowOf(web).setCanGoBack(true);
		com.evmebex.Looping.loaded(web, "https://m.shop.example/a2.html");
		assertEquals(View.VISIBLE, page.findViewById(R.id.actionbar_close).getVisibility());
		page.findViewById(R.id.actionbar_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.actionbar_close).performClick();
		assertTrue(page.isFinishing());

		WebviewShow other = open("https://m.shop.example/b.html", null);
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	@Test
	public void closedPageDestroysWebViewOnMainThread() {
		ActivityController<WebviewShow> controller = launch("https://m.shop.example/a.html", null);
		WebView web = web(controller.get());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void pageBridgeOpensPagesAndSetsBadge() throws Exception {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
		activity.findViewById(R.id.main_tab_layout4).performClick();
		idle();
		MainTab4 mine = null;
		for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof MainTab4)
				mine = (MainTab4) f;
		}
		WebView web = (WebView) mine.getView().findViewById(R.id.mWebView);
		JavaScriptinterface android = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
		for (String method : new String[] { "showWebview", "showMessage", "cookieSync" }) {
			assertTrue(method, JavaScriptinterface.class.getMethod(method, String.class)
					.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		}
		android.showWebview("https://m.shop.example/f.html");
		assertEquals("https://m.shop.example/f.html", shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));

		TextView badge = (TextView) mine.getView().findViewById(R.id.tab_tig_message2);
		android.showMessage("3");
		focus(web);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		android.showMessage("0");
		focus(web);
		assertEquals(View.GONE, badge.getVisibility());
		android.showMessage("5");
		android.showMessage("");
		focus(web);
		assertEquals(View.GONE, badge.getVisibility());

		mine.getView().findViewById(R.id.maintab_message).performClick();
		Intent messages = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://m.shop.example/company/msg_list.html", messages.getStringExtra("webUrl"));
		assertEquals("gone", messages.getStringExtra("visible_more"));
		mine.getView().findViewById(R.id.maintab_setting).performClick();
		assertEquals(com.evmebex.setting.SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressSavesImage() throws Exception {
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		com.sun.net.httpserver.HttpServer images = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("localhost", 0), 0);
		images.createContext("/img/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		images.start();
		try {
			WebviewShow page = open("https://m.shop.example/a.html", null);
			WebView web = web(page);
			String base = "http://localhost:" + images.getAddress().getPort();
			shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
					base + "/img/a.png?time=1700000000"));
			shadowOf(web).getOnLongClickListener().onLongClick(web);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			com.evmebex.Looping.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至："));
			File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至：".length()));
			assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), saved.getParentFile());
			assertTrue(saved.getName().endsWith(".png"));
			assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

			// 图片不存在时提示保存失败
			shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
					base + "/img/missing.png"));
			shadowOf(web).getOnLongClickListener().onLongClick(web);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			com.evmebex.Looping.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存失败！"));
		} finally {
			images.stop(0);
		}
	}

	private static void focus(WebView web) {
		ReflectionHelpers.callInstanceMethod(web.getViewTreeObserver(), "dispatchOnWindowFocusChange",
				ClassParameter.from(boolean.class, true));
	}
}

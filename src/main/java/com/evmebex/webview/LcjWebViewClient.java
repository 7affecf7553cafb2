/*
 * WebViewClient that decides how each clicked link opens, closes the loading dialog and saves the
 * login cookie after each page, and loads a bundled error page when a load fails. It keeps the
 * hosting Activity so it can start the dialer and WebviewShow screens.
 */
package com.evmebex.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmebex.common.util.CookieUtil;
import com.evmebex.common.util.L;

import org.json.JSONObject;

/**<strong>类、接口功能描述：</strong> <br>
 * 各标签页与WebviewShow共用的WebViewClient
 */
public class LcjWebViewClient extends WebViewClient {
	private Activity mActivity;

	public LcjWebViewClient(Activity activity, LcjWebView webView) {
		this.mActivity = activity;
	}

	// 电话链接打开拨号，以#applink结尾的链接在新的WebviewShow中打开，其余在当前页加载
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// For example, tel:123 opens the dialer with that number, a URL ending in #applink opens a
		// new WebviewShow with the full URL, and any other URL loads in this same view.
		if (url.startsWith("tel:")) {
			mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else if (url.endsWith("#applink")) {
			Intent intent = new Intent(mActivity, WebviewShow.class);
			intent.putExtra("webUrl", url);
			mActivity.startActivity(intent);
		} else {
			view.loadUrl(url);
		}
		// Always returns true, so the WebView never navigates by itself; one of the branches above
		// handles every URL.
		return true;
	}

	// 页面加载完成：关闭加载框，保存登录Cookie（名称为用户uid）
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		WebviewProgress.dismissProgress();
		// getWebviewCookie gives null when there is nothing to save. Otherwise its JSON must
		// contain app_cookie_uid, which becomes the name the page cookie is saved under.
		String jsonData = CookieUtil.getWebviewCookie(url);
		if (jsonData != null) {
			try {
				String uid = new JSONObject(jsonData).getString("app_cookie_uid");
				CookieUtil.saveCookie(mActivity, uid, CookieManager.getInstance().getCookie(url));
			} catch (Exception e) {
				// A missing uid or invalid JSON only skips saving the cookie.
				e.printStackTrace();
			}
		}
	}

	// 加载失败时显示错误页，错误页的按钮调用jsinterface.errorReload()
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		L.e("网页加载失败：" + failingUrl + "，" + description);
		// The failed page is replaced by the asset page, whose button reloads through the page's
		// JS interface.
		view.loadUrl("file:///android_asset/error.html");
	}
}

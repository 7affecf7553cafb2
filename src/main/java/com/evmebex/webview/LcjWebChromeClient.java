package com.evmebex.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**<strong>类、接口功能描述：</strong> <br>
 * 旧版WebView（5.0以下）选择文件时调用的openFileChooser，由LcjWebView实现
 */
public class LcjWebChromeClient extends WebChromeClient {
	// Android 3.0以下
	public void openFileChooser(ValueCallback<Uri> valueCallback) {
	}

	// Android 3.0+
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
	}

	// Android 4.1+
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
	}
}

/*
 * Package-private callback through which LcjWebView passes each received page title.
 */
package com.evmebex.webview;

interface OnWebCallBack {
	public abstract void getTitle(String title);
}

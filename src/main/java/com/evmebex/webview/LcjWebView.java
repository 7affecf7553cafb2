/*
 * A WebView that draws a thin progress bar along its top edge and sets up JavaScript, zoom,
 * wide-viewport layout and a tagged user agent. It registers JavaScriptinterface under the name
 * "android" and installs a chrome client that drives the bar, passes page titles to OnWebCallBack
 * and handles file-chooser requests. A chooser request stores the page's ValueCallback and a
 * temporary compression path, then launches a gallery pick through UpFileBase. The host Activity
 * must forward onActivityResult to upfileOnActivityResult, which delivers the picked file and
 * clears the stored callbacks. Long presses are handed to LongClickSaveImage.
 */
package com.evmebex.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evmebex.R;

/**<strong>类、接口功能描述：</strong> <br>
 * 浏览器的顶部进度条
 */
public class LcjWebView extends WebView {
	private Context mContext;
	private ProgressBar progressBar;
	private LoadFinishListener mFinishListener;
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	/**
	 * While true, progress below 100 is not shown; it is set through isRefresh and reset once a
	 * load reaches 100.
	 */
	private boolean isRefresh = false;
	/**
	 * Target path from UpFileBase.selectImage, later passed on as the compression output.
	 */
	private String compressPath = "";// 压缩图图片路径

	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled", "NewApi" })
	public LcjWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Inflated without a parent, then added as a child with full width and a height of 3
		// pixels.
		progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_bar_top, null);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		addView(progressBar, LayoutParams.MATCH_PARENT, 3);
		// 加载进度对话框
		WebviewProgress.showSuccinctProgress(context, "加载中···", true, true);
		// WebSettings的对象可以获取到WebView的设置信息，通过它就能对WebView进行相关设置。
		WebSettings mSettings = this.getSettings();
		// 启用JavaScript
		mSettings.setJavaScriptEnabled(true);
		// 设置支持JavaScript允许打开新窗口
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持缩放按钮(原先的内置缩放)
		mSettings.setBuiltInZoomControls(true);
		mSettings.setSupportZoom(true);
		// 排版适应屏幕
		mSettings.setLoadWithOverviewMode(true);// 自适应到屏幕
		mSettings.setUseWideViewPort(true);//内容适应宽度

		String ua = mSettings.getUserAgentString();
		// Appends a marker to the default user agent so the server can tell requests that come
		// from this app.
		mSettings.setUserAgentString(ua + ";EvmebexCom/webclient");

		// Page script reaches JavaScriptinterface's methods as window.android.
		addJavascriptInterface(new JavaScriptinterface(context), "android");
		initsLcjWebChromeClient();
		// 网页长按监听事件,弹出保存图片到本地的对话框
		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not run.
				LongClickSaveImage.initListener(mContext, view);
				return true;
			}
		});
	}

	private void initsLcjWebChromeClient() {
		setWebChromeClient(new LcjWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, the listener is told the load finished, and refresh
				// mode ends.
				if (newProgress == 100) {
					progressBar.setProgress(100);
					progressBar.setVisibility(View.GONE);
					if (mFinishListener != null) {
						mFinishListener.OnLoadfinish();
					}
					isRefresh = false;
				} else {
					// During a refresh, intermediate progress is left hidden.
					if (!isRefresh) {
						if (progressBar.getVisibility() == View.GONE)
							progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (onWebCallBack != null) {
					onWebCallBack.getTitle(title);
				}
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				// While a legacy callback is pending, later requests are ignored until
				// upfileOnActivityResult clears it.
				if (mUploadMessage == null) {
					mUploadMessage = valueCallback;
					UpFileBase upfilebase = new UpFileBase(mContext);
					compressPath = upfilebase.selectImage(1);
					// Request code 1 marks the single-Uri callback and 2 marks the Uri-array
					// callback; UpFileBase.upfileOnActivityResult switches on these codes.
					upfilebase.startActivity_ForResult(1);
				}
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, "");
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				openFileChooser(valueCallback, acceptType);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Overwrites any pending array callback; returning true tells the WebView the app
				// will supply the result.
				mUploadCallbackAboveL = filePathCallback;
				UpFileBase upfilebase = new UpFileBase(mContext);
				compressPath = upfilebase.selectImage(2);
				upfilebase.startActivity_ForResult(2);
				return true;
			}

		});
	}

	// 负责上传图片
	public void upfileOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing to deliver when no chooser request is pending.
		if (mUploadMessage == null && mUploadCallbackAboveL == null) {
			return;
		}
		UpFileBase upfilebase = new UpFileBase(mContext);
		upfilebase.upfileOnActivityResult(requestCode, resultCode, data, compressPath, mUploadMessage,
				mUploadCallbackAboveL);
		// Clearing both callbacks lets the next chooser request through the null check in
		// openFileChooser.
		mUploadMessage = null;
		mUploadCallbackAboveL = null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// WebView lays out children by absolute x and y, so moving the bar to the scroll offset
		// keeps it pinned to the top of the visible area.
		LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnLoadFinishListener(LoadFinishListener loadFinishListener) {
		this.mFinishListener = loadFinishListener;
	}

	public interface LoadFinishListener {
		void OnLoadfinish();
	}

	/**
	 * Pass true before a reload to keep the progress bar hidden during it.
	 */
	public void isRefresh(boolean is) {
		this.isRefresh = is;
	}

	private OnWebCallBack onWebCallBack;

	/**
	 * Package-private; receives each title reported by onReceivedTitle.
	 */
	void setOnWebCallBack(OnWebCallBack onWebCallBack) {
		this.onWebCallBack = onWebCallBack;
	}

}

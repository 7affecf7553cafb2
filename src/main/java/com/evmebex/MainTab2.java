/*
 * Hosts a remote order page in a web view, with a back button and a share button above it.
 * onAttach must run before onCreateView, because the cookie sync, the web client and the share
 * action all use the stored activity. The web client toggles the back button after each page
 * finishes and records the URL of each load error. Page script can later ask, through the injected
 * bridge object, for that URL to be reloaded. Activity results are passed to the web view.
 */
package com.evmebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.evmebex.common.util.CookieUtil;
import com.evmebex.webview.LcjWebView;
import com.evmebex.webview.LcjWebViewClient;
import com.evmebex.webview.WebviewProgress;

//订单查询
@SuppressLint("NewApi")
public class MainTab2 extends Fragment {
	private LcjWebView mWebView;
	private View TabView;
	private ImageButton actionbar_back;
	private ImageButton actionbar_more;
	protected Activity mActivity;
	private static String PageTitle = "找订单-示例应用";
	private static String PageUrl = "https://m.shop.example/order/index.html";
	private String mFailingUrl = null;
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity=activity;
	}
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		TabView=inflater.inflate(R.layout.activity_main_tab2, container, false);
		mWebView = (LcjWebView) TabView.findViewById(R.id.mWebView);
		// This exposes the bridge to page script as window.jsinterface, and only methods carrying
		// @JavascriptInterface can be called from it.
		mWebView.addJavascriptInterface(new JsInterface(), "jsinterface");
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染
		//同步本地Cookie
		CookieUtil.syncCookie(mActivity, PageUrl);
		mWebView.loadUrl(PageUrl);
		// The client is installed right after loadUrl. That works because loading is asynchronous
		// and its callbacks arrive later on the main thread.
		mWebView.setWebViewClient( new LcjWebViewClient( mActivity, mWebView){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Back is visible only when the history has an earlier entry. For example, it is
				// hidden on the first page and shown after one link is followed.
				if(view.canGoBack()){
					actionbar_back.setVisibility(View.VISIBLE);
				}else {
					actionbar_back.setVisibility(View.GONE);
				}
			}
			@Override        
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only the latest failure is kept, and a later successful load does not reset it.
				mFailingUrl=failingUrl;
			};  
		});
		// This must follow the inflate, since it looks buttons up in TabView. It also assigns
		// actionbar_back before any onPageFinished can use it.
		lcj_setOnClickListener();
		return TabView;
	}
	public Activity getMyActivity(){
		return mActivity;
	}
	protected void lcj_setOnClickListener(){
		actionbar_back = (ImageButton) TabView.findViewById(R.id.maintab_back);
		actionbar_more = (ImageButton) TabView.findViewById(R.id.maintab_more);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}
			}
		});
		actionbar_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareConfig.showShare(PageUrl, PageTitle, mActivity);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		mWebView.upfileOnActivityResult(requestCode, resultCode, data);
	}
	//JavaScript调用的安卓方法
	class JsInterface{
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void errorReload(){
			// Bridge calls run on a web view background thread, so the reload is posted to the
			// main looper, where the view may be touched.
			new Handler( Looper.getMainLooper()).post(new Runnable() {  
				@Override  
				public void run() {  
					// Nothing happens if no load has failed yet.
					if(mFailingUrl!=null){
						WebviewProgress.showSuccinctProgress(mActivity, "加载中···",true, true);
						mWebView.loadUrl(mFailingUrl);
					}
				}  
			});
		}
	}
}

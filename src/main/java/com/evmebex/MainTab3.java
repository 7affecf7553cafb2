/*
 * Shows a remote factory-search page in a web view, with a back button and a share button. Setup
 * depends on onAttach having stored the activity, which is used for the cookie sync, the client
 * and sharing. The overridden client updates the back button whenever a page finishes and
 * remembers the URL of the last load error. Script in the page can ask through the injected bridge
 * for that URL to be reloaded. Activity results are handed on to the web view.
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

//找工厂
@SuppressLint("NewApi")
public class MainTab3 extends Fragment {
	/**
	 * This field is public, unlike in the sibling tabs, so other code may reach this web view
	 * directly.
	 */
	public LcjWebView mWebView;
	private View TabView;
	private ImageButton actionbar_back;
	private ImageButton actionbar_more;
	protected Activity mActivity;
	private static String PageTitle = "找工厂-示例应用";
	private static String PageUrl = "https://m.shop.example/factory/index.html";
	private String mFailingUrl = null;
	
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity=activity;
	}
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		TabView=inflater.inflate(R.layout.activity_main_tab3, container, false);
		mWebView = (LcjWebView) TabView.findViewById(R.id.mWebView);
		// The bridge object is visible to page script under the name jsinterface.
		mWebView.addJavascriptInterface(new JsInterface(), "jsinterface");
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染
		//同步本地Cookie
		CookieUtil.syncCookie(mActivity, PageUrl);
		mWebView.loadUrl(PageUrl);
		mWebView.setWebViewClient( new LcjWebViewClient( mActivity, mWebView){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// For example, the back button starts hidden and appears once navigation has added
				// a history entry.
				if(view.canGoBack()){
					actionbar_back.setVisibility(View.VISIBLE);
				}else {
					actionbar_back.setVisibility(View.GONE);
				}
			}
			@Override        
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A later error overwrites this value, and a success leaves it unchanged.
				mFailingUrl=failingUrl;
			};  
		});
		// The back button looked up here must exist before the first onPageFinished; this call
		// runs synchronously, so it does.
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
				// On the first page this click does nothing.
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
			// The bridge method is called off the main thread, so the web view work is posted to
			// the main looper.
			new Handler( Looper.getMainLooper()).post(new Runnable() {  
				@Override  
				public void run() {  
					// If no error has been recorded, the request is ignored and no progress dialog
					// is shown.
					if(mFailingUrl!=null){
						WebviewProgress.showSuccinctProgress(mActivity, "加载中···",true, true);
						mWebView.loadUrl(mFailingUrl);
					}
				}  
			});
		}
	}
}

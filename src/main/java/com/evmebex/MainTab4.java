/*
 * Hosts the account page in a web view, with back, messages and settings buttons, and an
 * unread-count badge. onAttach must store the activity before onCreateView, which syncs cookies
 * for the site root, loads the page and installs a client. That client toggles the back button and
 * records the last failed URL for the script-callable reload. On API 18 and later, each window
 * focus change reads the saved count from shared preferences and updates the badge. The messages
 * and settings buttons start other activities, and activity results are forwarded to the web view.
 */
package com.evmebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmebex.common.util.CookieUtil;
import com.evmebex.common.util.L;
import com.evmebex.setting.SettingActivity;
import com.evmebex.webview.LcjWebView;
import com.evmebex.webview.LcjWebViewClient;
import com.evmebex.webview.WebviewProgress;
import com.evmebex.webview.WebviewShow;

//我的
@SuppressLint("NewApi")
public class MainTab4 extends Fragment {
	private LcjWebView mWebView;
	private View TabView;
	private ImageButton actionbar_back,actionbar_message;
	protected Activity mActivity;
	private static String PageUrl = "https://m.shop.example/company/index.html";
	/**
	 * This field is static, so the badge view is shared across instances. It is assigned only on
	 * API 18 and later.
	 */
	private static TextView tab_tig_message2;
	private String mFailingUrl = null;
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity=activity;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TabView=inflater.inflate(R.layout.activity_main_tab4, container, false);
		mWebView = (LcjWebView) TabView.findViewById(R.id.mWebView);
		mWebView.addJavascriptInterface(new JsInterface(), "jsinterface");
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染
		//同步本地Cookie
		CookieUtil.syncCookie(mActivity, "https://m.shop.example");
		mWebView.loadUrl(PageUrl); //访问网路的网页内容 
		mWebView.setWebViewClient( new LcjWebViewClient( mActivity,mWebView){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				L.e("MainTab4的onPageFinished的url："+url);
				if(view.canGoBack()){
					// The back button is shown only when the web view history has an earlier page.
					actionbar_back.setVisibility(View.VISIBLE);
				}else {
					actionbar_back.setVisibility(View.GONE);
				}
			}
			@Override        
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The value is kept until the next error, and a successful load does not reset it.
				mFailingUrl=failingUrl;
			};  
		});
		// The window focus listener needs API 18, so older devices never look up or refresh the
		// badge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			tab_tig_message2 = (TextView) TabView.findViewById(R.id.tab_tig_message2);
			ViewTreeObserver viewTreeObserver = mWebView.getViewTreeObserver(); 
			viewTreeObserver.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
				@Override
				public void onWindowFocusChanged(boolean hasFocus) {
					// This fires on both gaining and losing focus, so the stored count is re-read
					// each time, for example after returning from the messages screen.
					show_message();
				}
			});
		}
		lcj_setOnClickListener();
		return TabView;
	}
	public Activity getMyActivity(){
		return mActivity;
	}
	private void show_message(){
		SharedPreferences preferences = mActivity.getSharedPreferences("message_number", Activity.MODE_PRIVATE);
		// A missing entry defaults to the empty string.
		String message=preferences.getString("message", "");
		// For example, "5" shows the badge with 5, while "", null or the text "null" hides it and
		// resets its text to "0".
		if(message!=null&&!message.equals("")&&!message.equals("null")){
			tab_tig_message2.setVisibility(View.VISIBLE);
			tab_tig_message2.setText(message);
			L.e("APP-MainTab4的消息数量有："+message);
		}else{
			tab_tig_message2.setVisibility(View.GONE);
			tab_tig_message2.setText("0");
			L.e("APP-MainTab4的消息数量为空");
		}
	}
	protected void lcj_setOnClickListener(){
		actionbar_back = (ImageButton) TabView.findViewById(R.id.maintab_back);
		actionbar_message = (ImageButton) TabView.findViewById(R.id.maintab_message);
		// The settings button is kept only as a local, because its listener is the only thing that
		// needs it.
		ImageButton actionbar_setting = (ImageButton) TabView.findViewById(R.id.maintab_setting);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}
			}
		});
		actionbar_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the message list in another activity, passing the page URL as webUrl and
				// visible_more set to gone.
				Intent intent=new Intent();
				intent.setClass(mActivity, WebviewShow.class);
				intent.putExtra("webUrl", "https://m.shop.example/company/msg_list.html");
				intent.putExtra("visible_more", "gone");
				mActivity.startActivity(intent);
			}
		});
		actionbar_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This starts the settings screen with no extras and no request code.
				Intent intent=new Intent(mActivity,SettingActivity.class);
				mActivity.startActivity(intent);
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
			// The bridge runs on a background thread, so the reload is posted to the main looper
			// to touch the web view.
			new Handler( Looper.getMainLooper()).post(new Runnable() {  
				@Override  
				public void run() {  
					// This shows a progress dialog and retries only when an earlier load has
					// failed.
					if(mFailingUrl!=null){
						WebviewProgress.showSuccinctProgress(mActivity, "加载中···",true, true);
						mWebView.loadUrl(mFailingUrl);
					}
				}  
			});
		}
	}
}

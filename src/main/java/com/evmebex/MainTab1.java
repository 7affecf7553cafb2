/*
 * Shows a page bundled in the app's assets inside a web view, after copying the stored cookies for
 * the site into the web view and installing a custom web client. Any activity result delivered to
 * this fragment is passed on to the web view.
 */
package com.evmebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmebex.common.util.CookieUtil;
import com.evmebex.common.util.L;
import com.evmebex.webview.LcjWebView;
import com.evmebex.webview.LcjWebViewClient;

//主界面
@SuppressLint("NewApi")
public class MainTab1 extends Fragment {
	/**
	 * This field is static, so it holds whichever activity attached last, and every instance of
	 * this fragment shares it.
	 */
	protected static Activity mActivity;
	private LcjWebView mWebView;
	@SuppressLint("NewApi")
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity=activity;
	}
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "ResourceAsColor" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View TabView=inflater.inflate(R.layout.activity_main_tab1, container, false);
		mWebView = (LcjWebView) TabView.findViewById(R.id.mWebView);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染
		//同步本地Cookie
		CookieUtil.syncCookie(mActivity, "https://m.shop.example");
		mWebView.loadUrl("file:///android_asset/index.html");
		mWebView.setWebViewClient( new LcjWebViewClient( mActivity,mWebView));
		L.e("开始加载MainTab1");
		return TabView;
	}
	public Activity getMyActivity(){
		return mActivity;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// This assumes onCreateView has already run; before that, mWebView is still null.
		mWebView.upfileOnActivityResult(requestCode, resultCode, data);
	}
}

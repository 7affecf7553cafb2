/*
 * Exposes three methods to page JavaScript: opening a URL in the WebviewShow activity, clearing
 * every cookie on logout, and keeping the page's message count in the "message_number" preferences
 * under the key "message". The constructor casts its context to Activity, so only an Activity
 * context works.
 */
package com.evmebex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.evmebex.common.util.CookieUtil;
import com.evmebex.common.util.L;

/**
 * 调用js方法接口
 */
public class JavaScriptinterface {
	private Context mContext;
	private Activity mActivity;

	/**
	 * A non-Activity context makes the cast below throw ClassCastException.
	 */
	public JavaScriptinterface(Context context) {
		this.mContext = context;
		this.mActivity = (Activity) mContext;
	}
	/**
	 * 本地方法：用于与js页面上的代码段进行交互
	 */
	@JavascriptInterface
	public void showWebview(String webUrl) {
		Intent intent = new Intent();
		intent.setClass(mContext, WebviewShow.class);
		intent.putExtra("webUrl", webUrl);
		mActivity.startActivity(intent);
	}
	/**
	 * H5网页与本地APP进行cookie同步
	 * @param cookieType
	 */
	@JavascriptInterface
	public void cookieSync(String cookieType) {

		// Only the value "logout" does anything; any other value is ignored, and a null value
		// throws NullPointerException.
		if (cookieType.equals("logout")) {
			CookieUtil.clearCookie(mContext);
			CookieSyncManager.createInstance(mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			// Clears cookies through both the legacy and the newer CookieManager calls, then flush
			// writes the cleared store to disk.
			cookieManager.removeAllCookie();// 移除
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
			CookieSyncManager.getInstance().sync();
			L.e("同步退出cookie清除所有的Cookies");
		}
	}
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void showMessage(String js_message) {
		L.e("获取当前showMessage的message值【" + js_message + "】");

		// An empty string or "0" means no messages, so the stored key is removed, but only when a
		// real value is present; the literal text "null" counts as absent.
		if(js_message.isEmpty()||js_message.equals("0")){
			SharedPreferences sp2 = mContext.getSharedPreferences("message_number", Context.MODE_PRIVATE);//sp保存文件的文件名
			String message = sp2.getString("message", "");
			if(message!= null&&!message.equals("")&&!message.equals("null")){
				SharedPreferences.Editor editor = sp2.edit();
				editor.remove("message");
				editor.commit();
			}
		}else{
			SharedPreferences sp = mContext.getSharedPreferences("message_number", Context.MODE_PRIVATE);//sp保存文件的文件名
			String message = sp.getString("message", "");
			if(message!= null&&!message.equals("")&&!message.equals("null")){
				L.e("对比message【" + js_message + "】和message2【" + message + "】的值");
				// Writes only on change; for example, stored "3" and incoming "5" stores "5",
				// while an incoming "3" writes nothing.
				if(!message.equals(js_message)){
					SharedPreferences.Editor editor = sp.edit();//获取Editor对象
					editor.putString("message", js_message);//以键值对的形式进行存储
					editor.commit();//提交内容
				}
			}else{
				// Nothing usable is stored yet, so the incoming value is saved as is.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("message", js_message);
				editor.commit();
			}
		}
	}
}

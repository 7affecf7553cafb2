/*
 * Moves login cookies between the loopj PersistentCookieStore and the WebView CookieManager.
 * saveCookie writes one named cookie into the store, getCookie and clearCookie read or empty it,
 * syncCookie pushes a stored value into the WebView for a URL, and getWebviewCookie reads WebView
 * cookies back as JSON. Each method opens its own store on the given context, so the persisted
 * cookies are the shared state. The static list is a separate cache that only its accessors use.
 */
package com.evmebex.common.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步Cookie处理类
 *
 */
public class CookieUtil {

    /**
     * Null until setCookies is called.
     */
    private static List<Cookie> cookies; // Webview Cookies缓存

    public static List<Cookie> getCookies() {
        // Gives a fresh empty list instead of null, so callers can iterate without a check; adding
        // to that list does not fill the cache.
        return cookies != null ? cookies : new ArrayList<>();
    }

    public static void setCookies(List<Cookie> cookies) {
        CookieUtil.cookies = cookies;
    }

    /**
     * 保存Cookies
     *
     * @param context
     *            相应的上下文环境
     * @param app_cookie_name
     *            cookie名称
     * @param app_cookie_val
     *            cookie值
     */
    public static void saveCookie(Context context, String app_cookie_name,
                                  String app_cookie_val) {

        // The client only receives the store; the cookie itself is written through the store.
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        myClient.setCookieStore(cookieStore);

        BasicClientCookie newCookie = new BasicClientCookie(app_cookie_name,
                app_cookie_val);
        newCookie.setVersion(1);
        // The domain and path fix which requests the stored cookie applies to.
        newCookie.setDomain("app.example");
        newCookie.setPath("/");
        cookieStore.addCookie(newCookie);

        L.e("存储Cookies：getName【" + app_cookie_name + "】");
    }

    /**
     * 获取Cookies
     *
     * @param context
     *            相应的上下文环境
     * @return
     */
    public static List<Cookie> getCookie(Context context) {
        // 恢复本地Cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        return cookieStore.getCookies();
    }

    /**
     * 删除Cookie
     */
    public static void clearCookie(Context context) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // Removes every cookie the store has persisted, not only those written by saveCookie.
        cookieStore.clear();
    }

    /**
     * 同步Cookies
     *
     * @param context
     *            相应的上下文环境
     * @return
     */
    @SuppressWarnings("static-access")
    public static boolean syncCookie(Context context, String url) {
        // 同步本地Cookie
        List<Cookie> myCookie = getCookie(context);
        if (!myCookie.isEmpty()) {
            String webviewCookie = null;
            // Only the last cookie's value survives the loop. With A=1 and B=2 stored, the WebView
            // gets the bare string 2 for the URL.
            for (Cookie cookie : myCookie) {
                webviewCookie = cookie.getValue();
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, webviewCookie);

            // On API 21 and later, flush persists the cookie. Older versions need the
            // CookieSyncManager singleton created before sync is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(context);
                CookieSyncManager.getInstance().sync();
            }

            L.e("同步Cookies到webview里");
            return true;
        }

        L.e("本地没有cookie");
        // False means nothing was stored and the WebView cookies were left untouched.
        return false;
    }

    /**
     * 获取webview中的Cookies
     *
     * @param url
     *            相应的网页地址
     * @return
     */
    public static String getWebviewCookie(String url) {
        String jsonData = null;
        CookieManager cookieManager = CookieManager.getInstance();
        String CookieStr = cookieManager.getCookie(url);

        // All three names must appear somewhere in the header, or null is returned.
        if ((CookieStr != null) && CookieStr.contains("app_cookie_uid")
                && CookieStr.contains("app_cookie_key")
                && CookieStr.contains("app_cookie_val")) {
            L.e("获取到webview里的Cookies");

            JSONObject jsoCookies = new JSONObject();
            // For "app_cookie_uid=7; x=1; app_cookie_key=k=v; app_cookie_val=9", x is skipped.
            // Each kept pair is split at its first '=', giving
            // {"app_cookie_uid":"7","app_cookie_key":"k=v","app_cookie_val":"9"}.
            String[] cookieValues = CookieStr.split(";");
            for (int i = 0; i < cookieValues.length; i++) {
                String splitValue = cookieValues[i].trim();
                if (splitValue.contains("app_cookie_uid")
                        || splitValue.contains("app_cookie_key")
                        || splitValue.contains("app_cookie_val")) {

                    String[] cookie_second = splitValue.split("=", 2);
                    try {
                        jsoCookies.put(cookie_second[0].trim(),
                                cookie_second[1].trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            jsonData = jsoCookies.toString();
        }

        return jsonData;

    }
}

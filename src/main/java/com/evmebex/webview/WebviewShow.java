/*
 * Activity that shows a URL passed in the Intent inside a custom WebView, with a custom action bar
 * holding back, close and share buttons. onCreate reads the extras, wires the bar through
 * lcj_setOnClickListener, syncs cookies, loads the page and installs a client that records the
 * current page URL and shows or hides the close button. The title callback and the client write
 * into static fields that the share button reads. Page JavaScript can call errorReload to retry
 * the last failed URL. The lifecycle hooks pause and resume the WebView through reflection and
 * destroy it after a delay.
 */
package com.evmebex.webview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.ShareConfig;
import com.evmebex.common.ExitApplication;
import com.evmebex.common.FragmentActivitys;
import com.evmebex.common.util.CookieUtil;
import com.evmebex.common.util.L;
import com.evmebex.common.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class WebviewShow extends FragmentActivitys {
    private LcjWebView mWebView;
    private ImageButton actionbar_close;
    private String webUrl;
    private String visible_more;
    private boolean isOnPause;//当前webview是否pause了
    //临时使用，当前webview加载失败的url,仅供错误show使用
    private String mFailingUrl=null;
    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "ResourceAsColor"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_show);
        ExitApplication.getInstance().addActivity(this);//加入Activity容器
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this,R.color.status_bgcolor);


        Intent intent=getIntent();
        webUrl=intent.getStringExtra("webUrl");
        // Only a value starting with "gone" hides the share button; null or anything else shows
        // it.
        visible_more=intent.getStringExtra("visible_more");

        //status_and_actionBar 处理
        ActionBar actionBar = getActionBar();
        // actionbar_close is assigned only inside lcj_setOnClickListener, so the button listeners
        // exist only when the activity has an action bar.
        if(actionBar!=null){
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_custom);
            lcj_setOnClickListener();
        }
        // Seeding PageUrl with the start URL lets sharing work before any in-page navigation
        // happens.
        PageUrl=webUrl;
        L.e("获取到的有效网址："+webUrl);
        /******************************************************************/
        //WebView 处理
        mWebView = (LcjWebView) findViewById(R.id.mWebView);
        // Exposes a JsInterface object to page scripts under the name "jsinterface"; errorReload
        // is its only method marked with @JavascriptInterface.
        mWebView.addJavascriptInterface(new JsInterface(), "jsinterface");
        mWebView.setOnWebCallBack(new OnWebCallBack() {
            @Override
            public void getTitle(String title) {
                TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
                actionbar_title.setText(title);
                PageTitle=title;
            }
        });
        // Cookies are synced before loadUrl so the first request already carries them.
        CookieUtil.syncCookie(WebviewShow.this, webUrl);
        mWebView.loadUrl(webUrl);
        mWebView.setWebViewClient(new LcjWebViewClient(WebviewShow.this, mWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // URLs ending in "#applink" and "tel:" links are not recorded, so the shared link
                // stays on the last real page.
                if (!(url.endsWith("#applink") || url.startsWith("tel:"))) {
                    PageUrl=url;
                }
                // Returning true means the WebView never loads the URL by itself, whatever the
                // superclass call returned.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The close button is shown only when there is history, since with no history the
                // back button already closes the activity.
                if(view.canGoBack()){
                    actionbar_close.setVisibility(View.VISIBLE);
                }else{
                    actionbar_close.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Kept so that errorReload knows which URL to retry.
                mFailingUrl = failingUrl;
            }
        });
    }

    /**
     * Static, so the value is shared by every instance of this activity and outlives each one.
     */
    private static String PageUrl="m.shop.example";//供分享使用
    private static String PageTitle="示例商城";//供分享使用

    protected void lcj_setOnClickListener() {
        actionbar_close = (ImageButton) findViewById(R.id.actionbar_close);
        ImageButton actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
        ImageButton actionbar_more=(ImageButton) findViewById(R.id.actionbar_more);
        if(visible_more!=null&&visible_more.startsWith("gone")){
            actionbar_more.setVisibility(View.GONE);
        }else{
            actionbar_more.setVisibility(View.VISIBLE);
        }
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and leaves the activity only when no
                // earlier page is left.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    ExitApplication.getInstance().removeActivity(WebviewShow.this);//移除Activity并结束
                    WebviewShow.this.finish();
                }
            }
        });

        actionbar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitApplication.getInstance().removeActivity(WebviewShow.this);//移除Activity并结束
                WebviewShow.this.finish();
            }
        });

        actionbar_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever URL and title the page callbacks recorded last.
                ShareConfig.showShare(PageUrl,PageTitle,WebviewShow.this);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//重写返回键功能：按下返回键后，若webview可back则返回
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                ExitApplication.getInstance().removeActivity(this);//移除Activity并结束
                finish();
            }
            // The back key is always reported as handled, so the system never applies its default
            // back behavior here.
            isBack=true;
        }else{
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the WebView so a pending file upload chooser can receive the
        // picked file.
        mWebView.upfileOnActivityResult(requestCode, resultCode, data);
    }

    class JsInterface {
        @JavascriptInterface
        public void errorReload() {
            // JavaScript interface calls arrive off the UI thread, so the WebView work is posted
            // to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With no failed load recorded, the call does nothing and no progress dialog
                    // appears.
                    if (mFailingUrl != null) {
                        WebviewProgress.showSuccinctProgress(WebviewShow.this, "加载中···",
                                true, true);
                        mWebView.loadUrl(mFailingUrl);
                    }
                }
            });
        }
    }

    /**
     * 延时销毁webView
     */
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The view is hidden and loading is stopped at once, while destroy is deferred.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            // The delay equals the system zoom-controls timeout, so destroy runs only after that
            // timeout has passed.
            long delayTime = ViewConfiguration.getZoomControlsTimeout();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    mWebView.destroy();
                    // Setting the field to null makes the later null checks in onPause and
                    // onResume skip the view.
                    mWebView = null;
                }
            }, delayTime);
        }
        isOnPause = false;
    }

    /**
     * 当前acitivty处理前后台切换时
     */
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // onPause is looked up by name at runtime; any failure is only printed, and
                // isOnPause then stays false.
                Method m = mWebView.getClass().getMethod(
                        "onPause");
                m.invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Analytics session pause, paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    /**
     * 当前acitivty处理后台切换进前台时
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The WebView is resumed only if this activity paused it, so the first onResume after
            // onCreate skips the reflective call.
            if (isOnPause) {
                if (mWebView != null) {
                    Method m = mWebView.getClass().getMethod(
                            "onResume");
                    m.invoke(mWebView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onResume(this);
    }
}

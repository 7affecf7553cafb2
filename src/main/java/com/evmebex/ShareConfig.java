/*
 * Shows a share dialog for a web page. The URL is normalized first, then used with the title to
 * fill the share's title, text, link, comment and site fields before the sharing UI opens on the
 * given context.
 */
package com.evmebex;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evmebex.common.util.L;

public class ShareConfig {
	
	/**
	 * 调用此方法显示分享
	 * @param PageUrl 页面的URL
	 * @param PageTitle 页面的标题
	 * @param context 上下文
	 */
	public static void showShare(String PageUrl,String PageTitle, Context  context) {
		if (!PageUrl.startsWith("http:") && !PageUrl.startsWith("https:")) {
			PageUrl = "https://m.app.example";
		}
		PageUrl = PageUrl.replace("#applink", "");
		
	        OnekeyShare oks = new OnekeyShare();
	        // Logs the share object itself, not the URL.
	        L.e("重写webview的url" + oks);
	         //关闭sso授权
	        oks.disableSSOWhenAuthorize();
	        // title标题
	        oks.setTitle(PageTitle);
	        // titleUrl是标题的网络链接
	        oks.setTitleUrl(PageUrl);
	        // text是分享文本
	        oks.setText(PageTitle+ "，请访问："+ PageUrl);
	        // 分享的图片链接
	        oks.setImageUrl("https://m.app.example/Application/App/View/default/public/images/app_logo.jpg");
	        oks.setUrl(PageUrl);
	        // comment是对这条分享的评论
	        oks.setComment(PageTitle + PageUrl);
	        // site是分享此内容的网站名称
	        oks.setSite(PageTitle);
	        // siteUrl是分享此内容的网站地址
	        oks.setSiteUrl(PageUrl);

	     // 启动分享GUI
	        oks.show(context);
	}

}

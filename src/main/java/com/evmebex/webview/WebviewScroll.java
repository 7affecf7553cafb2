/*
 * A WebView that reports the direction of vertical scrolling to an OnScrollListener. isGone makes
 * the two callbacks alternate: onScrollDown fires on the first downward step larger than 20
 * pixels, and onScrollUp fires only after that, on an upward step larger than 20 pixels. The
 * listener must be set before the user scrolls.
 */
package com.evmebex.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**<strong>类、接口功能描述：</strong> <br>
 * 监听WebView的上下滚动
 * */
public class WebviewScroll extends WebView {
	
	// 是否尚未触发向下滑动回调
	private boolean isGone = true;

	
	public WebviewScroll(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WebviewScroll(Context context) {
		this(context, null);
	}

	public WebviewScroll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 监听WebView控件的上下滑动
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		// Steps of 20 pixels or less are ignored; for example, oldy 100 and y 130 is a 30-pixel
		// downward step and fires onScrollDown only if isGone is set.
		if (oldy < y && Math.abs(oldy - y) > 20) {
			if (isGone) {
				// 向下滑动
				listener.onScrollDown();
				isGone = false;
			}

		} else if ((oldy > y && Math.abs(oldy - y) > 20) && !isGone) {
			// 向上滑动
			listener.onScrollUp();
			isGone = true;
		}

	}



	// 上下滑动监听器
	public OnScrollListener listener;

	public void setListener(OnScrollListener listener) {
		this.listener = listener;
	}

	public interface OnScrollListener {
		void onScrollUp();

		void onScrollDown();

	}

}

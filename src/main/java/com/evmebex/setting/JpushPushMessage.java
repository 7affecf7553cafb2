/*
 * Shows one push message as a detail screen. onCreate styles the status bar and action bar, loads
 * the layout and registers the activity with ExitApplication. initConfig then fills the title and
 * content from the launching intent's JPush extras, and showDlgWithLinkText swaps any URL spans in
 * the content for spans that open WebviewShow. Leaving through the action-bar back button or the
 * back key removes the activity from the ExitApplication registry before finishing. onPause and
 * onResume report to MobclickAgent.
 */
package com.evmebex.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evmebex.R;
import com.evmebex.common.ExitApplication;
import com.evmebex.common.FragmentActivitys;
import com.evmebex.common.util.StatusBarUtil;
import com.evmebex.webview.WebviewShow;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JpushPushMessage extends FragmentActivitys {
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "SimpleDateFormat",
			"ResourceAsColor" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 状态栏透明
		StatusBarUtil.transparencyBar(JpushPushMessage.this);
		StatusBarUtil.setStatusBarColor(JpushPushMessage.this,
				R.color.status_bgcolor);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_custom);
		}
		// The layout must be set before initConfig and showDlgWithLinkText run, because both look
		// up views by id in it.
		setContentView(R.layout.jpush_push_message);
		// 将该Activity添加到集合中
		ExitApplication.getInstance().addActivity(JpushPushMessage.this);

		initConfig();

		/**
		 * showDlgWithLinkText()
		 * 
		 * @function 消息内容有链接时，支持点击跳转链接
		 */
		showDlgWithLinkText();

	}

	@SuppressLint("SimpleDateFormat")
	protected void initConfig() {
		// Actionbar中的内容
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText("订订单新消息");
		actionbar_title.setTextSize(18);

		// With no extras the three message views keep their layout defaults, and only the back
		// button is wired.
		Bundle jpushbundle = getIntent().getExtras();

		if (jpushbundle != null) {
			// 订单信息的标题
			String title = jpushbundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// 订单内容
			String content = jpushbundle.getString(JPushInterface.EXTRA_ALERT);
			// 获取时间
			Date dateMsg = new Date();
			// The date shown is the moment this screen is built, not a value from the extras,
			// formatted as yyyy-MM-dd with the device's default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = dateFormat.format(dateMsg);

			TextView msg_title = (TextView) findViewById(R.id.msg_title);
			TextView msg_datetime = (TextView) findViewById(R.id.msg_datetime);
			TextView msg_content = (TextView) findViewById(R.id.msg_content);

			msg_title.setText(title);
			msg_datetime.setText(nowDate);
			msg_content.setText(content);
		}

		ImageButton actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undoes the addActivity call made in onCreate, then closes the screen; onKeyDown
				// does the same for the hardware back key.
				ExitApplication.getInstance().removeActivity(JpushPushMessage.this);
				JpushPushMessage.this.finish();
			}
		});
	}

	/*
	 * 消息体显示链接
	 */
	private void showDlgWithLinkText() {

		TextView msg_content = (TextView) findViewById(R.id.msg_content);
		CharSequence msg_text = msg_content.getText();
		// Only Spannable text can carry URLSpans to replace; with plain text nothing here changes
		// the view.
		if (msg_text instanceof Spannable) {
			int end = msg_text.length();
			Spannable msg_sp = (Spannable) msg_text;
			URLSpan[] urls = msg_sp.getSpans(0, end, URLSpan.class);
			// The builder copies both text and spans, so clearing them drops the copied URLSpans
			// and each link ends up with only the MyURLSpan set below. For example, content with
			// one URLSpan over characters 5 to 20 gets a MyURLSpan over exactly 5 to 20 with the
			// same URL.
			SpannableStringBuilder style = new SpannableStringBuilder(msg_text);
			style.clearSpans(); // should clear old spans

			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, msg_sp.getSpanStart(url),
						msg_sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			msg_content.setText(style);
		}
	}

	/**
	 * MyURLSpan()
	 * 
	 * @function 点击链接 跳入网页
	 */
	private class MyURLSpan extends ClickableSpan {

		/**
		 * The URL taken from the original URLSpan, passed unchanged to WebviewShow under the
		 * "webUrl" extra.
		 */
		private String msg_url;

		public MyURLSpan(String url) {
			msg_url = url;
		}

		/**
		 * A tap opens the link in the app's WebviewShow activity, with this activity as the
		 * launching context.
		 */
		public void onClick(View widget) {

			Intent msgIntent = new Intent();
			msgIntent.setClass(JpushPushMessage.this, WebviewShow.class);
			msgIntent.putExtra("webUrl", msg_url);
			startActivity(msgIntent);
		}
	}

	// 按下键盘按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;

		// Back is consumed by returning true, after deregistering and finishing, while every other
		// key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ExitApplication.getInstance().removeActivity(JpushPushMessage.this);
			JpushPushMessage.this.finish();
			isExit = true;
			break;

		default:
			isExit = super.onKeyDown(keyCode, event);
			break;
		}

		return isExit;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Called after super, so the MobclickAgent pause report pairs with the onResume report
		// below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

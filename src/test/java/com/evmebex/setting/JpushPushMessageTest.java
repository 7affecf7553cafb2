package com.evmebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.webview.WebviewShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JpushPushMessageTest {
	private static String text(JpushPushMessage activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void messageWithLinkOpensPage() {
		Intent intent = new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "订单已发货")
				.putExtra(JPushInterface.EXTRA_ALERT, "详情请看 https://m.shop.example/order/1.html 谢谢");
		JpushPushMessage activity = Robolectric.buildActivity(JpushPushMessage.class, intent).setup().get();
		assertEquals("订订单新消息", text(activity, R.id.actionbar_title));
		assertEquals("订单已发货", text(activity, R.id.msg_title));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(activity, R.id.msg_datetime));
		TextView content = (TextView) activity.findViewById(R.id.msg_content);
		ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
		// 点击时链接移动方法调用该处的第一个ClickableSpan
		links[0].onClick(content);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewShow.class.getName(), page.getComponent().getClassName());
		assertEquals("https://m.shop.example/order/1.html", page.getStringExtra("webUrl"));

		activity.findViewById(R.id.actionbar_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void messageWithoutExtrasKeepsLayout() {
		JpushPushMessage activity = Robolectric.buildActivity(JpushPushMessage.class).setup().get();
		assertEquals("", text(activity, R.id.msg_title));
		assertEquals("", text(activity, R.id.msg_content));
	}
}

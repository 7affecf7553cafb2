package cn.jpush.android.api;

/**
 * 替身（stub）：推送SDK，本机无法获得该SDK。只有推送消息界面读取的两个附加字段名。
 */
public class JPushInterface {
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
}

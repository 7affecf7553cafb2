/*
 * Runs a background polling thread that periodically asks the server for pending messages and
 * shows each one as a system notification. MyThread picks a sleep interval from executionNumber
 * and the current hour, builds the uid query part from the stored cookies, then posts a Message to
 * m_handler. The handler issues the GET and calls notification for each item in the returned data
 * array. When an item has a non-zero id and a title, notification reports it back with a POST and
 * resets the counter, so polling restarts at the short intervals. onDestroy stops the loop and
 * sets an alarm that restarts the service five seconds later.
 */
package com.evmebex.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.evmebex.R;
import com.evmebex.broadcast.NotificationReceiver;
import com.evmebex.common.util.CookieUtil;
import com.evmebex.common.util.L;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息通知的服务类
 *
 */
public class NotificationService extends Service {
	/**
	 * Volatile so the polling thread sees onDestroy clearing it; the loop ends at its next check,
	 * after any sleep and message already under way.
	 */
	private volatile boolean flag = true;
	private MyThread myThread;// 定义线程
	/**
	 * Starts at 100 and is bumped after each notification, so successive notifications do not
	 * replace one another; it is also the fallback id when a message id is 0.
	 */
	int notifyId = 100; // 通知的id
	/**
	 * Counts polls; MyThread wraps it to 0 past 750, and notification resets it to 0 after a
	 * reported message.
	 */
	int executionNumber = 0;// 定义线程执行的第几次，以便在通知时，可以和多次消息通知有区别
	/**
	 * Poll threshold: once executionNumber exceeds it, the interval becomes 30 minutes, or 2 hours
	 * between 1 and 8 o'clock; it is set to 3 when no cookies are stored.
	 */
	int sleepNumber = 12;
	/**
	 * Recomputed at the start of every loop iteration before the thread sleeps.
	 */
	int sleepTime = 1000 * 60 * 5; // 每5分钟检测一次,应一直改变
	int sleepTime_first  = 3000;// 第一次启动马上加载好
	int sleepTime_begin = 1000 * 60 * 5; // 每5分钟检测一次
	int sleepTime_normal = 1000 * 60 * 30; // 30分钟检测一次
	int sleepTime_morning = 1000 * 60 * 120; //每天凌晨1-8点，检测间隔2小时
	private Date dateService; //服务申明在Service对象中的Date时间
	/**
	 * The "HH" pattern yields the hour 00 to 23, which the thread parses to an int.
	 */
	private SimpleDateFormat dateFormat;
	private String get_url = "https://www.app.example/index.php?m=App&c=NotificationService&a=push_message&terminal=android";
	/**
	 * Rewritten by the thread each iteration and read by the handler when it builds the GET URL.
	 */
	private String get_url_uid = "&uid=0";
	private String post_url = "https://www.app.example/index.php?m=App&c=NotificationService&a=post_message&terminal=android";
	/**
	 * Assigned in onCreate before the thread starts, because the handler needs it once the first
	 * message arrives.
	 */
	private AsyncHttpClient client;
	/**
	 * 必须实现的方法
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	/**
	 * service创建成功后自动执行
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate() {
		L.e("后台Service创建成功Oncreate()");
		// client and dateFormat are set before myThread.start() because the thread and the handler
		// use them.
		client = new AsyncHttpClient();
		dateFormat = new SimpleDateFormat("HH"); //当前小时
		myThread = new MyThread();
		myThread.start();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.e("后台Service创建成功onStartCommand");
		// START_STICKY lets the system recreate the service after it is killed, and onCreate then
		// starts a new polling thread.
		return Service.START_STICKY;// 保持不死
	}

	/**
	 * 销毁服务
	 */
	@Override
	public void onDestroy() {// 消毁时进行的操作
		L.e("消毁了后台Service");
		flag = false; // 标记
		AlarmManager am = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		Date date = new Date();
		Intent intent = new Intent(getApplicationContext(), NotificationService.class);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so repeated
		// destroys keep one pending restart alarm instead of several.
		PendingIntent pi = PendingIntent
				.getService(getApplicationContext(), 1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);// 用于重新启动本服务
		am.set(AlarmManager.RTC_WAKEUP, date.getTime() + 5 * 1000, pi); // 消毁时设置5秒后重新启动服务
		super.onDestroy();
	}

	// 接收到后台任务传递过来的消息
	@SuppressLint("HandlerLeak")
	final Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				// The URL is put together when the message is handled, so it carries the uid the
				// thread wrote just before sending.
				client.get(get_url + get_url_uid,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
												  Header[] headers, byte[] responseBody) {
								L.e("client:执行了onSuccess，执行网址：" + get_url
										+ get_url_uid);
								if (statusCode == HttpStatus.SC_OK) { // 请求成功
									L.e("得到的返回码" + statusCode);
									try {
										JSONObject result = new JSONObject(
												new String(
														responseBody,
														"utf-8"));
										// A missing numbers, data, id, type, title or content key
										// throws and drops the rest of the batch; for example, if
										// the third item has no title, the first two are shown and
										// the rest are skipped.
										int numbers = result.getInt("numbers");
										L.e("接收到numbers的数据" + numbers);
										if (numbers > 0) {
											String jsonData = result
													.getString("data");
											JSONArray arrData = new JSONArray(
													jsonData);
											for (int i = 0; i < arrData.length(); i++) {
												JSONObject temp = (JSONObject) arrData
														.get(i);
												int id = temp.getInt("id");
												String type = temp
														.getString("type");
												String title = temp
														.getString("title");
												String content = temp
														.getString("content");
												notification(id, type, title,
														content);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
												  Header[] headers, byte[] responseBody,
												  Throwable error) {
								L.e("后台消息通知Service数据请求失败");
							}
						});
			}
		}
	};

	/**
	 * 消息通知函数
	 */
	private void notification(int id, String type, String title, String content) {
		// hasMsgId decides whether the server is told the message was pushed; a zero id or a null
		// title turns that off.
		boolean hasMsgId = true;
		if (id == 0) {
			// A zero id takes the current notifyId, for example 100 for the first notification,
			// which then goes into the msg_id of webUrl below.
			id = notifyId;
			hasMsgId = false;
		}
		if (title == null) {
			title = "示例应用消息";
			hasMsgId = false;
		}
		if (type == null) {
			type = "pms"; //统一发信所有的接口
		}
		if (content == null) {
			content = "您收到新的消息，请及时查看";
		}
		L.e("第" + notifyId + "条消息：【id" + id + "】、【type" + type + "】、【title" + title + "】、【content" + content + "】");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
		mBuilder.setAutoCancel(true); // 点击后自动消除通知
		mBuilder.setSmallIcon(R.drawable.ic_launcher); // 设置通知图标
		mBuilder.setContentTitle(title); // 设置通知标题
		mBuilder.setContentText(content); // 设置通知内容
		mBuilder.setTicker(title + "：" + content);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_MAX);// 横幅显示
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		Intent resultIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// This setFlags replaces the SINGLE_TOP flag set above, which leaves only NEW_TASK and
		// RESET_TASK_IF_NEEDED.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Bundle argsBundle = new Bundle();
		// For example, id 42 and type pms give msg_id=42&msg_type=pms in the URL bundled for
		// NotificationReceiver.
		argsBundle.putString("webUrl", "https://m.app.example/company/msg_list.html?msg_id=" + id + "&msg_type=" + type);
		argsBundle.putString("visible_more", "gone");
		resultIntent.putExtra("argsBundle", argsBundle);
		// The request code is the notification's notifyId, so each notification keeps its own
		// PendingIntent and opens its own message.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				NOTIFICATION_SERVICE);
		mNotificationManager.notify(notifyId, mBuilder.build()); // 通知一下才会生效哦
		// Incremented only after notify, so the next notification gets a fresh id and a fresh
		// request code.
		notifyId++;
		if (hasMsgId) { //有消息id，必定是通知推送框，推送后异步进行更新
			// 重新计数
			executionNumber = 0;
			sleepTime = sleepTime_begin;
			try {
				// 更新的参数
				RequestParams params = new RequestParams();
				params.put("id", id);
				params.put("type", type);
				// 更新
				AsyncHttpClient client = new AsyncHttpClient();
				// A separate client sends the POST; here data is a single object rather than an
				// array, and it is only logged.
				client.post(post_url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						L.e("已推送的消息异步更新client:执行了onSuccess，执行网址：" + post_url);
						if (statusCode == HttpStatus.SC_OK) { // 请求成功
							try {
								JSONObject result = new JSONObject(new String(
										responseBody, "utf-8"));
								int numbers = result.getInt("numbers");
								if (numbers > 0) {
									JSONObject arrData = new JSONObject(
											result.getString("data"));
									L.e("已推送的消息【" + arrData.getString("id") + "-" + arrData.getString("type") + "】已更新为推送状态");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						L.e("后台的通知Service数据请求失败");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 后台轮询线程，按间隔时间定时触发一次消息请求
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			while (flag) {
				try {
					String uidCookie = "0";
					// With no cookies the uid stays 0; otherwise the loop leaves the name of the
					// last cookie in the list as the uid.
					List<Cookie> cook = CookieUtil.getCookie(getApplicationContext());
					if (cook.isEmpty()) {
						uidCookie = "0";//没有登录
						sleepNumber = 3;
					} else {
						for (Cookie c : cook) {
							uidCookie = c.getName(); //有登录
						}
					}
					get_url_uid = "&uid=" + uidCookie;
					L.e("判断登录状态：" + get_url_uid);
					// With sleepNumber 12: count 0 waits 3 seconds, counts 1 to 12 wait 5 minutes,
					// and from 13 on the wait is 30 minutes, or 120 minutes when the hour is 1
					// through 8.
					if (executionNumber > sleepNumber) { // 超过sleepNumber次后改间隔时间
						sleepTime = sleepTime_normal;
						// 判断当前时间：
						dateService = new Date(); //当前时间
						String nowDateHours = dateFormat.format(dateService); //当前小时
						int nowHours = Integer.parseInt(nowDateHours);
						if (nowHours>=1 && nowHours<=8) {
							sleepTime = sleepTime_morning;
							L.e("判断当前是："+nowHours+"点 ，更改间隔时间");
						}
					} else if (executionNumber == 0) { //第一次
						sleepTime = sleepTime_first;
					} else {
						sleepTime = sleepTime_begin;
					}
					// The wait comes before the request, so the first fetch goes out about 3
					// seconds after the thread starts.
					Thread.sleep(sleepTime); // 线程按间隔时间暂停，单位毫秒
					L.e("后台Service多线程第" + executionNumber + "次执行，睡眠间隔时间"
							+ sleepTime + "毫秒");
					Message msg = m_handler.obtainMessage();
					msg.arg1 = 0; // 消息标识
					m_handler.sendMessage(msg);
					executionNumber++;
					// Wrapping to 0 sends the next iteration back to the 3-second first interval.
					if (executionNumber > 750) {
						executionNumber = 0;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Builds the settings screen. After the same status-bar, action-bar and ExitApplication
 * registration steps as the push message screen, initConfig fills in version text, cache size and
 * notification status. It then binds click handlers for an update check, cache clearing, three
 * info pages in WebviewShow, and app exit. Version data comes from getVersionName and
 * getVersionCode, both of which read the PackageInfo that getPackageInfo fetches from
 * PackageManager. The cache size text is computed once, and the clear-cache dialog resets it to
 * "0KB". Back navigation removes the activity from the ExitApplication registry before finishing.
 */
package com.evmebex.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmebex.R;
import com.evmebex.common.DataCleanManager;
import com.evmebex.common.ExitApplication;
import com.evmebex.common.FragmentActivitys;
import com.evmebex.common.util.StatusBarUtil;
import com.evmebex.common.util.T;
import com.evmebex.notification.NotifictionUtil;
import com.evmebex.webview.WebviewShow;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends FragmentActivitys {
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "ResourceAsColor" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 状态栏透明
		StatusBarUtil.transparencyBar(SettingActivity.this);
		StatusBarUtil.setStatusBarColor(SettingActivity.this,
				R.color.status_bgcolor);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_custom);
		}
		// The layout must be set before initConfig, which finds every view by id.
		setContentView(R.layout.setting_activity);
		// 将该Activity添加到集合中
		ExitApplication.getInstance().addActivity(SettingActivity.this);

		initConfig();
	}

	protected void initConfig() {
		// Actionbar中的内容
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText("设置");
		actionbar_title.setTextSize(18);

		// 获取版本号（内部识别号）
		int versionCode = getVersionCode(SettingActivity.this);
		// 获取版本号（显示）
		String versionName = getVersionName(SettingActivity.this);
		TextView setting_check_update_code = (TextView) findViewById(R.id.setting_check_update_code);
		// The label joins the display name and the internal code with a dot, so versionName "1.2"
		// with versionCode 5 gives "当前版本1.2.5".
		setting_check_update_code.setText("当前版本" + versionName + "."
				+ versionCode);

		// Declared final so the clear-cache dialog handler below can reset it.
		final TextView setting_cache_mb = (TextView) findViewById(R.id.setting_cache_mb);
		// This fallback is shown if DataCleanManager throws; the exception is only printed.
		String dataSize = "0KB";
		try {
			dataSize = DataCleanManager.getTotalCacheSize(this
					.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setting_cache_mb.setText(dataSize);

		/*
		 * 推送通知是否开启的提示
		 */
		TextView setting_notification_code = (TextView) findViewById(R.id.setting_notification_code);
		LinearLayout setting_notification = (LinearLayout) findViewById(R.id.setting_notification);
		// 4.4及以上版本才支持(4.4以下版本判断为0)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 校验通知是否开启
			boolean result = NotifictionUtil.isNotificationEnabled(this);
			if (result) {
				setting_notification_code.setText("已打开");
			} else {
				setting_notification_code.setTextColor(Color.RED);
				setting_notification_code.setText("未打开");
				// The row is clickable only when notifications are off. A tap opens system
				// settings through NotifictionUtil.goToSet and shows a long toast saying what to
				// switch on. The label is only set here, and initConfig is called only from
				// onCreate.
				setting_notification
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								NotifictionUtil.goToSet(SettingActivity.this);
								T.showLong(SettingActivity.this,
										"通知和状态栏没有打开，请设置订订单APP的通知开关");
							}
						});
			}
		} else {
			LinearLayout setting_notification_top = (LinearLayout) findViewById(R.id.setting_notification_top);
			View setting_notification_bottom = findViewById(R.id.setting_notification_bottom);
			setting_notification.setVisibility(View.GONE);
			setting_notification_top.setVisibility(View.GONE);
			setting_notification_bottom.setVisibility(View.GONE);
		}

		ImageButton actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExitApplication.getInstance().removeActivity(SettingActivity.this);
				SettingActivity.this.finish();
			}
		});

		LinearLayout setting_check_update = (LinearLayout) findViewById(R.id.setting_check_update);
		setting_check_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new AppUpdateManager bound to this activity is created on each tap.
				AppUpdateManager updateManager = new AppUpdateManager(
						SettingActivity.this);
				// 调用方法
				updateManager.checkUpdate(0);
			}
		});

		LinearLayout setting_clear_cache = (LinearLayout) findViewById(R.id.setting_clear_cache);
		setting_clear_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache is cleared only after the user confirms, and the label is then set
				// straight to "0KB" without recomputing the size. The null listener on the
				// negative button means cancel just dismisses the dialog.
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle("温馨提示").setMessage("将清除所有缓存文件")
						.setPositiveButton("清除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								DataCleanManager.clearAllCache(getApplicationContext());
								setting_cache_mb.setText("0KB");
								T.showLong(SettingActivity.this, "缓存清除成功");
							}
						}).setNegativeButton("取消", null).create().show();

			}
		});

		LinearLayout setting_about_us = (LinearLayout) findViewById(R.id.setting_about_us);
		setting_about_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, WebviewShow.class);
				// Each info row opens WebviewShow with a fixed page address in the "webUrl" extra,
				// the same key MyURLSpan uses on the push message screen.
				intent.putExtra("webUrl", "https://m.shop.example/explain/2.html");
				SettingActivity.this.startActivity(intent);
			}
		});

		LinearLayout setting_payment = (LinearLayout) findViewById(R.id.setting_payment);
		setting_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, WebviewShow.class);
				intent.putExtra("webUrl", "https://m.shop.example/explain/18.html");
				SettingActivity.this.startActivity(intent);
			}
		});

		LinearLayout setting_contact_us = (LinearLayout) findViewById(R.id.setting_contact_us);
		setting_contact_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, WebviewShow.class);
				intent.putExtra("webUrl", "https://m.shop.example/explain/6.html");
				SettingActivity.this.startActivity(intent);
			}
		});

		Button setting_exit = (Button) findViewById(R.id.setting_exit);
		setting_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming calls exit on the shared ExitApplication instance, and cancelling
				// only closes the dialog.
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle("温馨提示").setMessage("退出后无法及时接收通知！")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
										ExitApplication.getInstance().exit();
									}
								}).setNegativeButton("取消", null).create().show();
			}
		});
	}

	/**
	 * 获取版本名
	 * 
	 * @return 当前应用的版本名
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Looks up this app's own package by its package name. If any exception is thrown, it is
	 * printed and null is returned.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	// 按下键盘按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;

		// The back key mirrors the action-bar back button: it deregisters the activity, finishes
		// it and consumes the event by returning true. Other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ExitApplication.getInstance().removeActivity(SettingActivity.this);
			SettingActivity.this.finish();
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
		// The MobclickAgent pause report pairs with onResume below, and each is made after the
		// super call.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

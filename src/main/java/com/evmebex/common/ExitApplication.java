/*
 * A process-wide singleton list of open activities. Screens add themselves, as MainTabActivity
 * does in onCreate, and exit() finishes each one, empties the list and kills the process.
 */
package com.evmebex.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity容器：记录打开的界面，退出时全部关闭并结束进程
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 从容器中移除Activity
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有Activity并结束进程
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is emptied before the process is killed, so it holds no finished activities.
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

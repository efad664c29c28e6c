/*
 * Keeps a static stack of registered activities so they can be finished one at a time or all at
 * once on exit.
 */
package com.zalleria.library.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 页面栈管理：记录打开的页面，退出应用时逐一结束。
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<>();
	private static AppManager instance;

	/**
	 * Creates the single instance lazily under a lock; the stack itself is static, so all callers
	 * share it either way.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束并移出指定页面。
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有页面，退出应用。
	 */
	public void appExit(Context context) {
		// Pops from the top, so the most recently added activity finishes first, and skips any
		// that are already finishing.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Also finishes the passed activity, which may never have been added to the stack.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}

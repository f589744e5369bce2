/*
 * Keeps one app-wide stack of activities: pages are pushed with addActivity, and finishActivity
 * removes and closes them.
 */
package com.fentedex.jisbsq.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 堆栈管理
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    // 从栈中移除并结束该 Activity
    public void finishActivity(Activity activity) {
        // A null activity, one never added, or one already finishing is not finished again, though
        // remove still drops a stored reference.
        if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}

/*
 * Counts app launches and feature uses in a private preferences file of its own, one integer per
 * counter.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录应用运行次数和功能使用次数
 */
public class CommentManager {
    private static final String FILE_NAME = "comment_manager";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppRunNumber(Context context) {
        // Reads the count, which defaults to 0, and writes it back plus one, so the first call
        // stores 1.
        sp(context).edit().putInt("app_run_number", sp(context).getInt("app_run_number", 0) + 1).apply();
    }

    public static void setUseFunctionNumber(Context context) {
        // Same read-then-increment step as the launch counter, on its own key.
        sp(context).edit().putInt("use_function_number", sp(context).getInt("use_function_number", 0) + 1).apply();
    }
}

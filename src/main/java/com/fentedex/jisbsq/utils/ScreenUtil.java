/*
 * Reads the platform's status bar height in pixels from the system resources.
 */
package com.fentedex.jisbsq.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimension.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

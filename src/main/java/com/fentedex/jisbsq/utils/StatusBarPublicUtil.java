/*
 * Sets the status bar color and chooses dark or light status bar text; setStatusBarColor does
 * both, in that order.
 */
package com.fentedex.jisbsq.utils;

import android.app.Activity;
import android.view.View;

/**
 * 状态栏颜色和字体颜色
 */
public class StatusBarPublicUtil {
    // dark 为 true 时状态栏字体是黑色
    public static void setLightStatusBar(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        // Starts from the current flags so other system UI bits are kept; setting the
        // light-status-bar flag turns the icons and text dark.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static int getStatusBarColor(Activity activity) {
        return activity.getWindow().getStatusBarColor();
    }

    public static void setStatusBarColor(Activity activity, int color, boolean darkText) {
        activity.getWindow().setStatusBarColor(color);
        setLightStatusBar(activity, darkText);
    }
}

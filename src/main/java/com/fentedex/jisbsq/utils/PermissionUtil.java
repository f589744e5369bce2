/*
 * Holds the permission arrays that callers request and builds the explanation dialog shown at the
 * top of the screen during a request. The last dialog built is remembered, so it can be fetched
 * through getShowingPermissionDialog and closed later.
 */
package com.fentedex.jisbsq.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;

/**
 * 权限组，以及系统申请权限时显示在顶部的说明弹框
 */
public class PermissionUtil {
    public static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] EXTERNAL_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * READ_MEDIA_AUDIO is the audio-only media read permission of newer Android releases.
     */
    public static final String[] NEW_EXTERNAL_STORAGE = {Manifest.permission.READ_MEDIA_AUDIO};

    private static Dialog showingPermissionDialog;

    /**
     * 说明弹框，5003 为读取音频文件，其余为录音；调用方 show() 之后，权限结果回来时关闭
     */
    public static Dialog showPermissionDialog(Activity activity, int requestCode) {
        Dialog dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(R.layout.permission_layout);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        // Clears the dim flag so the screen behind the dialog stays undimmed.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(params);
        TextView title = dialog.findViewById(R.id.permission_title);
        TextView content = dialog.findViewById(R.id.permission_content);
        if (requestCode == 5003) {
            title.setText("存储权限使用说明");
            content.setText("用于读取手机里的音频文件，提供选择音频文件的功能或服务");
        } else {
            title.setText("麦克风权限使用说明");
            content.setText("用于录制您的声音，提供语音相关的功能或服务");
        }
        dialog.setOnDismissListener(d -> {
            // The check stops an older dialog's dismissal from clearing a newer one.
            if (showingPermissionDialog == d) {
                showingPermissionDialog = null;
            }
        });
        // Stored before the caller shows it, so a dialog that was built but never shown is
        // returned as well.
        showingPermissionDialog = dialog;
        return dialog;
    }

    public static Dialog getShowingPermissionDialog() {
        return showingPermissionDialog;
    }
}

/*
 * Builds device parameters for registration and activation, reports each voice change to the
 * server, and manages two overlay windows drawn above other apps. showStartRecordPage puts a
 * record-button overlay on screen. When a recording ends, it saves the file as a database record
 * and calls showRecordFinishPage, which checks the overlay and audio permissions before swapping
 * in the finish view. The static floatingView and startRecordView fields hold the current
 * overlays. removeWindowPage clears both before either page adds its view, so at most one of each
 * is attached.
 */
package com.fentedex.jisbsq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fentedex.jisbsq.bean.RecordDbBean;

import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.fentedex.jisbsq.view.StartRecordView;
import com.fentedex.jisbsq.view.SuspensionView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.dialog.AudioRefuseDialog;
import app.dialog.SuspensionPermissionDialog;
import db.AudioRecordDao;
import db.DatabaseManager;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import pub.devrel.easypermissions.EasyPermissions;
import storage.VoiceConfig;

/**
 * 注册、激活的公共参数，变声用量上报，以及录音完成页和悬浮录音的悬浮窗
 */
public class AcsParamUtil {

    // 当前显示的悬浮窗，没有时为 null
    public static SuspensionView floatingView;
    /**
     * Set while the record-button overlay is attached; removeWindowPage releases it, detaches it
     * and clears this field.
     */
    private static StartRecordView startRecordView;

    /**
     * 显示录音完成的悬浮窗：先要悬浮窗权限（1001）和录音权限（5001），openWx 为 true 时同时打开微信
     */
    public static void showRecordFinishPage(Activity activity, RecordDbBean record, boolean openWx) {
        // Without overlay permission, a dialog leads to the system settings page with request code
        // 1001. The method then returns and nothing here retries, so the page appears only on a
        // later call made with the permissions granted.
        if (!Settings.canDrawOverlays(activity)) {
            SuspensionPermissionDialog dialog = new SuspensionPermissionDialog(activity);
            dialog.show();
            dialog.setListener(() -> activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 1001));
            return;
        }
        if (!EasyPermissions.hasPermissions(activity, PermissionUtil.AUDIO)) {
            // A saved SPUtils flag marks an earlier refusal. In that case the app's details
            // settings page is offered with request code 5001 instead of asking again.
            if (SPUtils.getAudioPermissionState(activity)) {
                // 拒绝过录音权限，引导去应用设置
                AudioRefuseDialog dialog = new AudioRefuseDialog(activity);
                dialog.show();
                dialog.setConfirmListener(() -> activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", activity.getPackageName(), null)), 5001));
            } else {
                // First-time case: an explanation dialog shows while EasyPermissions requests the
                // audio permissions under the same code, 5001.
                PermissionUtil.showPermissionDialog(activity, 5001).show();
                EasyPermissions.requestPermissions(activity, "提供语音相关的功能或服务", 5001, PermissionUtil.AUDIO);
            }
            return;
        }
        // Clears any existing overlays first, so repeated calls never stack views.
        removeWindowPage(activity);
        floatingView = new SuspensionView(activity, record);
        addWindowView(activity, floatingView);
        if (openWx) {
            // getLaunchIntentForPackage returns null when the package is not installed, and that
            // case leads to the toast.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 移除悬浮窗
    public static void removeWindowPage(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (floatingView != null) {
            // The field is cleared after detaching, so a second call skips this view.
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        if (startRecordView != null) {
            // The record view gets release() before it is detached, and its field is then cleared.
            startRecordView.release();
            windowManager.removeView(startRecordView);
            startRecordView = null;
        }
    }

    /**
     * 悬浮录音：点击开始，再点击结束，录好的音频存为新记录后显示在完成页
     */
    public static void showStartRecordPage(Activity activity) {
        removeWindowPage(activity);
        StartRecordView view = new StartRecordView(activity);
        startRecordView = view;
        // Each tap calls toggleRecording; its callback receives the temporary file path and the
        // duration once a recording ends.
        view.setOnClickListener(v -> view.toggleRecording((tempPath, duration) -> {
            // 临时目录在下次启动时会被清空，录音移到保存目录
            new File(VoiceConfig.recordDir).mkdirs();
            // Keeps the file name: a temporary file named rec1 ends up at recordDir + rec1.
            String path = VoiceConfig.recordDir + new File(tempPath).getName();
            new File(tempPath).renameTo(new File(path));
            RecordDbBean record = new RecordDbBean();
            record.setRecordtype(2);
            record.setAudioname("悬浮录音" + duration);
            record.setAudiotext("");
            record.setAudiospeaker("");
            record.setAudiosize(duration);
            // The MD5 is taken after the move, from the saved file, and is used below to find this
            // row again.
            record.setAudiomd5(CommonUtil.getMd5ByFile(path));
            record.setAudiopath(path);
            record.setAudiooldpath(path);
            record.setTimestamp(System.currentTimeMillis());
            // insertOrReplace followed by queryByMd5 reads back the row's database id, which is
            // set on the record before the record is shown.
            AudioRecordDao dao = new AudioRecordDao(DatabaseManager.getInstance(activity).getWritableDatabase(), activity);
            dao.insertOrReplace(record);
            record.setId(dao.queryByMd5(record.getAudiomd5()).getId());
            // Showing the page adds a window and may open dialogs, so it runs on the UI thread.
            activity.runOnUiThread(() -> showRecordFinishPage(activity, record, false));
        }));
        addWindowView(activity, view);
    }

    private static void addWindowView(Activity activity, View view) {
        // TYPE_APPLICATION_OVERLAY needs the overlay permission checked in showRecordFinishPage.
        // FLAG_NOT_FOCUSABLE lets key input go to the windows behind. The view sits at the end
        // edge, vertically centred.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
    }

    // 注册参数
    public static JSONObject acsParams(Context context) {
        // A JSONException is only printed, and the object keeps whatever fields were put before
        // it.
        JSONObject params = new JSONObject();
        try {
            params.put("userCode", CommonUtil.getDeviceId(context));
            params.put("oaid", CommonUtil.getDeviceOaid(context));
            params.put("packageName", context.getPackageName());
            params.put("channel", CommonUtil.getUmChannel(context));
            params.put("versionCode", CommonUtil.getCurrentVersionCode(context));
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    // 激活时上传的公共参数
    public static JsonElement getCommonInfo(Context context, long acsRegTime) {
        // Same device fields as acsParams plus the given registration time, built as a Gson tree
        // instead of with org.json.
        JsonObject info = new JsonObject();
        info.addProperty("userCode", CommonUtil.getDeviceId(context));
        info.addProperty("oaid", CommonUtil.getDeviceOaid(context));
        info.addProperty("packageName", context.getPackageName());
        info.addProperty("channel", CommonUtil.getUmChannel(context));
        info.addProperty("versionCode", CommonUtil.getCurrentVersionCode(context));
        info.addProperty("acs_reg_time", acsRegTime);
        return info;
    }

    // 上报一次变声，服务端累计本设备的使用次数
    public static void reportChangeVoice(Context context) {
        // Both callbacks are empty, so neither a success nor a failure of the report changes
        // anything in the app.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceId(context)));
        params.put("key", RequestBody.create(MediaType.parse("text/plain"), "jisbsq"));
        RentApi.post(context, VoiceConfig.callbackBaseUrl + VoiceConfig.reportUsePath, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
            }

            @Override
            public void requestFail(String msg) {
            }
        });
    }
}

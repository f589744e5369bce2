/*
 * Wraps one private SharedPreferences file. It holds consent, permission-refusal, audit, login,
 * registration and guide flags, plus usage counters, deadlines and device ids. Every write goes
 * through the private put helpers, which use apply, so changes are visible in memory at once and
 * reach disk in the background.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本地配置存储，所有值都在同一个 SharedPreferences 文件里
 */
public class SPUtils {
    private static final String FILE_NAME = "voice_config";

    private static SharedPreferences sp(Context context) {
        // Always goes through the application context, so any Context reaches the same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    // 用户是否同意隐私政策
    public static boolean getAgreePrivacyState(Context context) {
        // Stays false until setAgreePrivacyState runs; no method here sets it back to false.
        return sp(context).getBoolean("agree_privacy", false);
    }

    public static void setAgreePrivacyState(Context context) {
        putBoolean(context, "agree_privacy", true);
    }

    // 录音权限是否被拒绝过
    public static boolean getAudioPermissionState(Context context) {
        // The refusal flags only ever move from false to true; nothing in this class clears them.
        return sp(context).getBoolean("audio_permission_refused", false);
    }

    public static void setAudioPermissionState(Context context) {
        putBoolean(context, "audio_permission_refused", true);
    }

    // 读取文件权限是否被拒绝过
    public static boolean getReadFilePermissionState(Context context) {
        return sp(context).getBoolean("read_file_permission_refused", false);
    }

    public static void setReadFilePermissionState(Context context) {
        putBoolean(context, "read_file_permission_refused", true);
    }

    // 审核状态
    public static int getAuditPermState(Context context) {
        // Defaults to 0; IPUtil.getReviewIp writes 1 when the IP is not under strict review.
        return sp(context).getInt("audit_state", 0);
    }

    public static void putAuditPermState(Context context, int state) {
        putInt(context, "audit_state", state);
    }

    public static void putUserFirstCity(Context context, boolean firstCity) {
        putBoolean(context, "user_first_city", firstCity);
    }

    public static void putUserPayLogin(Context context, boolean payLogin) {
        putBoolean(context, "user_pay_login", payLogin);
    }

    // 总转换次数，本地每次加一，加载用户信息时以服务端的计数为准
    public static int getChangeAllVoiceTimes(Context context) {
        return sp(context).getInt("change_all_voice_times", 0);
    }

    public static void putChangeAllVoiceTimes(Context context) {
        // Adds one to the stored total, while the int overload overwrites the total.
        putChangeAllVoiceTimes(context, getChangeAllVoiceTimes(context) + 1);
    }

    /**
     * Overwrites the total outright, for example with the server's count.
     */
    public static void putChangeAllVoiceTimes(Context context, int times) {
        putInt(context, "change_all_voice_times", times);
    }

    // 文字转语音次数
    public static int getChangeTextVoiceTimes(Context context) {
        return sp(context).getInt("change_text_voice_times", 0);
    }

    public static void putChangeTextVoiceTimes(Context context) {
        // Starts from 0, so the first call stores 1.
        putInt(context, "change_text_voice_times", getChangeTextVoiceTimes(context) + 1);
    }

    // 录音变声次数
    public static int getChangeVoiceTimes(Context context) {
        return sp(context).getInt("change_voice_times", 0);
    }

    public static void putChangeVoiceTimes(Context context) {
        putInt(context, "change_voice_times", getChangeVoiceTimes(context) + 1);
    }

    // 悬浮窗使用次数
    public static int getFloatVoiceTimes(Context context) {
        return sp(context).getInt("float_voice_times", 0);
    }

    public static void putFloatVoiceTimes(Context context) {
        putInt(context, "float_voice_times", getFloatVoiceTimes(context) + 1);
    }

    // 限时优惠截止时间
    public static long getCountdownTime(Context context) {
        // 0 means no deadline is stored; it lies in the past, so CommonUtil's countdown helpers
        // report all zeros for it.
        return sp(context).getLong("countdown_time", 0);
    }

    public static void putCountDownTime(Context context, Long time) {
        // The Long is unboxed here, so passing null throws a NullPointerException.
        putLong(context, "countdown_time", time);
    }

    // 红包截止时间
    public static long getRedBacketTime(Context context) {
        return sp(context).getLong("red_backet_time", 0);
    }

    public static void putRedBacketTime(Context context, Long time) {
        // Same null rule as putCountDownTime.
        putLong(context, "red_backet_time", time);
    }

    // 设备号，首次读取时生成
    public static String getDeviceId(Context context) {
        String deviceId = sp(context).getString("device_id", "");
        if (deviceId.isEmpty()) {
            // A random UUID with its dashes removed (32 hex characters), saved so that every later
            // call returns the same id.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            putString(context, "device_id", deviceId);
        }
        return deviceId;
    }

    public static String getDeviceOaid(Context context) {
        // Empty until setDeviceOaid is called.
        return sp(context).getString("device_oaid", "");
    }

    public static void setDeviceOaid(Context context, String oaid) {
        putString(context, "device_oaid", oaid);
    }

    // 登录状态
    public static boolean getLoginState(Context context) {
        return sp(context).getBoolean("login_state", false);
    }

    public static void setLoginState(Context context, boolean login) {
        putBoolean(context, "login_state", login);
    }

    // 注册前遗漏的漏斗事件，以 | 分隔
    public static String getOmitFunneleventEventId(Context context) {
        return sp(context).getString("omit_funnel_event_ids", "");
    }

    public static void setOmitFunneleventEventId(Context context, String ids) {
        // Replaces the whole list each time; callers such as FunnelEventUtils append the | and the
        // new id themselves.
        putString(context, "omit_funnel_event_ids", ids);
    }

    // 注册结果
    public static boolean getRegisterResult(Context context) {
        // FunnelEventUtils queues events instead of sending them while this is false.
        return sp(context).getBoolean("register_result", false);
    }

    public static void putRegisterResult(Context context, boolean result) {
        putBoolean(context, "register_result", result);
    }

    // 引导是否还需要显示
    public static boolean getTextVoiceGuideState(Context context) {
        // Defaults to true, meaning the guide is still due; GuideUtils writes false after its last
        // step.
        return sp(context).getBoolean("text_voice_guide", true);
    }

    public static void setTextVoiceGuideState(Context context) {
        putBoolean(context, "text_voice_guide", false);
    }

    public static boolean getRecordVoiceGuideState(Context context) {
        // Same meaning as the text guide flag, for the record page.
        return sp(context).getBoolean("record_voice_guide", true);
    }

    public static void setRecordVoiceGuideState(Context context) {
        putBoolean(context, "record_voice_guide", false);
    }

    public static void setWxGuideState(Context context) {
        // Unlike the guide flags above, this flag is stored as true.
        putBoolean(context, "wx_guide", true);
    }
}

/*
 * Reports funnel steps to the server. reportEvent turns a funnel and a step into an event id and,
 * before registration, queues the id in SPUtils instead of sending it. reportOmitEvent does the
 * actual post and is also the way to send queued ids later. The singleton keeps only the
 * application context, so it holds no activity.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import storage.VoiceConfig;

/**
 * 漏斗事件上报。每个漏斗的每一步是一个事件号：漏斗号 * 10 + 步骤；
 * 注册成功前的事件记在 SPUtils 的遗漏事件里，注册后由 MainActivity 补报
 */
public class FunnelEventUtils {
    // 微信使用录音
    public static final int user_wx_record = 1;
    // 悬浮窗付费
    public static final int floating_window_money = 2;
    // 悬浮窗使用次数
    public static final int use_floating_frequency = 3;
    // 录音变声
    public static final int round_change_voice = 4;
    // 文字转语音
    public static final int text_change_voice = 5;
    // 新用户注册
    public static final int newuser_register = 6;

    // 本应用的漏斗编号，注册时上报
    private static final int funnelEventId = 1;

    private static FunnelEventUtils instance;
    private final Context context;

    private FunnelEventUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FunnelEventUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FunnelEventUtils(context);
        }
        return instance;
    }

    public int getFunnelEventId() {
        return funnelEventId;
    }

    public void reportEvent(int funnel, int step) {
        // For example, funnel 4, step 2 gives "42".
        String eventId = String.valueOf(funnel * 10 + step);
        if (!SPUtils.getRegisterResult(context)) {
            // 还没注册，先记下来，同一事件只记一次
            String ids = SPUtils.getOmitFunneleventEventId(context);
            // split takes a regex, so the pipe is escaped. Ids are compared whole, so a queued
            // "42" does not hide a new "4".
            if (TextUtils.isEmpty(ids)) {
                SPUtils.setOmitFunneleventEventId(context, eventId);
            } else if (!Arrays.asList(ids.split("\\|")).contains(eventId)) {
                SPUtils.setOmitFunneleventEventId(context, ids + "|" + eventId);
            }
            return;
        }
        reportOmitEvent(eventId);
    }

    // 上报一个事件号
    public void reportOmitEvent(String eventId) {
        Map<String, RequestBody> params = new HashMap<>();
        // All three fields go as plain-text multipart parts; userCode is the device id stored in
        // SPUtils.
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceId(context)));
        params.put("eventId", RequestBody.create(MediaType.parse("text/plain"), eventId));
        params.put("key", RequestBody.create(MediaType.parse("text/plain"), "jisbsq"));
        // Both callbacks are empty, so a failed report is neither retried nor queued again.
        RentApi.post(context, VoiceConfig.reportEventUrl, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
            }

            @Override
            public void requestFail(String msg) {
            }
        });
    }
}

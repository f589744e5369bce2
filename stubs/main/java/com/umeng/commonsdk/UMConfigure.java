package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng's analytics SDK (com.umeng.commonsdk.UMConfigure), which is not served.
 * Analytics are not rebuilt: init sends nothing, and the OAID request is answered as on a phone
 * without an OAID service (null, on the main thread), so the splash goes on after its wait.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public interface OnGetOaidListener {
        void onGetOaid(String oaid);
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(null));
    }
}

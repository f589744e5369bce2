package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.os.Build;

import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import storage.VoiceConfig;

/**
 * 注册、激活的公共参数，以及变声用量上报
 */
public class AcsParamUtil {

    // 注册参数
    public static JSONObject acsParams(Context context) {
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

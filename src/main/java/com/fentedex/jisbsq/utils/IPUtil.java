/*
 * Builds the usercode and versioncode query suffix and uses it to ask the settings endpoint
 * whether this device's IP is under strict review. The answer is stored as the audit state in
 * SPUtils.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import storage.VoiceConfig;

/**
 * 审核相关的请求参数和强审核 IP 查询
 */
public class IPUtil {

    // 拼在配置请求地址后的校验参数，每个以 & 开头
    public static String getCheckParams(Context context) {
        // For example "&usercode=abc&versioncode=12"; versioncode is 0 if the package lookup
        // fails.
        return "&usercode=" + CommonUtil.getDeviceId(context) + "&versioncode=" + CommonUtil.getCurrentVersionCode(context);
    }

    /**
     * 查询当前 IP 是否为强审核 IP：不是时审核状态改为 1
     */
    public static void getReviewIp(Context context) {
        // "?1=1" opens the query, so every appended parameter can begin with &.
        String url = VoiceConfig.appSettingsUrl + "?1=1&getreviewip=1" + getCheckParams(context);
        Map<String, RequestBody> params = new HashMap<>();
        params.put("PackageName", RequestBody.create(MediaType.parse("text/plain"), context.getPackageName()));
        RentApi.post(context, url, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                try {
                    // Only an explicit 0 changes the state; any other value, a missing key, bad
                    // JSON or a failed request leaves it as it was.
                    if (!TextUtils.isEmpty(result) && new JSONObject(result).getInt("isReviewIp") == 0) {
                        SPUtils.putAuditPermState(context, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFail(String msg) {
            }
        });
    }
}

/*
 * Holds the current user's profile in one process-wide instance. initUserInfo posts the device id
 * to the user-info endpoint, parses the reply and keeps it only when it is valid. The result goes
 * to an optional listener. getUserBean then serves the cached result and adjusts its phone-binding
 * flag against the local login state.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;

import com.fentedex.jisbsq.bean.UserBean;
import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import storage.VoiceConfig;

/**
 * 用户信息：按设备号从服务端加载并保存在内存里
 */
public class UserInfoManager {
    /**
     * The instance is created lazily under the class lock in getInstance.
     */
    private static UserInfoManager instance;
    /**
     * This stays null until a successful reply is parsed. A later failed request leaves the
     * previous value in place.
     */
    private UserBean userBean;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    // 加载用户信息，listener 可以为 null
    public void initUserInfo(Context context, RequestUserListener listener) {
        // Both fields are sent as text/plain multipart parts. The device id identifies the user,
        // and the key is a fixed value.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceId(context)));
        params.put("key", RequestBody.create(MediaType.parse("text/plain"), "jisbsq"));
        RentApi.post(context, VoiceConfig.callbackBaseUrl + VoiceConfig.userInfoPath, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                UserBean bean = null;
                try {
                    // Malformed JSON is caught, so bean stays null and is handled as a failure
                    // below.
                    bean = new Gson().fromJson(result, UserBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only code 1 with a non-null result is accepted. Anything else goes to
                // requestFail, so the listener gets userInfoFail for both a transport failure and
                // a rejected reply.
                if (bean == null || bean.getCode() != 1 || bean.getResult() == null) {
                    requestFail(result);
                    return;
                }
                userBean = bean;
                // The cache is set before the listener is notified, so getUserBean already returns
                // the new data inside userInfoSuccess.
                if (listener != null) listener.userInfoSuccess();
            }

            @Override
            public void requestFail(String msg) {
                if (listener != null) listener.userInfoFail();
            }
        });
    }

    // 还没加载成功时为 null；只有本地登录状态还在时才算已绑定手机号
    public UserBean.ResultBean getUserBean(Context context) {
        // This returns null until the first successful load.
        if (userBean == null) {
            return null;
        }
        if (!SPUtils.getLoginState(context)) {
            // The cached object is changed in place, so the flag stays 0 on later calls until a
            // new load replaces the bean, even after the user logs in again.
            userBean.getResult().setIsbindPhone(0);
        }
        return userBean.getResult();
    }

    /**
     * Exactly one of these methods is called per initUserInfo request.
     */
    public interface RequestUserListener {
        void userInfoSuccess();

        void userInfoFail();
    }
}

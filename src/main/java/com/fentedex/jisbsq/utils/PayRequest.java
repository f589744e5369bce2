package com.fentedex.jisbsq.utils;

import android.content.Context;

/**
 * 支付请求：微信支付和支付宝支付，结果回调给支付页面
 */
public class PayRequest {
    private static PayRequest instance;
    private Context context;

    public static synchronized PayRequest getInstance() {
        if (instance == null) {
            instance = new PayRequest();
        }
        return instance;
    }

    // 注册支付监听回调
    public void registerPayListener(Context context) {
        this.context = context.getApplicationContext();
    }
}

/*
 * An application object that stores process-wide static handles (the instance, the application
 * context and the WeChat API) and the VIP price and period. onCreate sets the context,
 * pre-initialises Umeng and registers the payment listener. The full Umeng and WeChat setup runs
 * only if privacy consent was stored; otherwise SplashActivity calls initUmengAndWx after the user
 * agrees.
 */
package com.fentedex.jisbsq;

import android.app.Application;
import android.content.Context;

import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.PayRequest;
import com.fentedex.jisbsq.utils.SPUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

public class VoiceApplication extends Application {
    private static VoiceApplication instance;

    public static VoiceApplication getInstance() {
        return instance;
    }
    public static Context appContext;
    /**
     * Stays null until initWxApi runs, so it is unset before consent is given.
     */
    public static IWXAPI wxApi;
    //会员价格
    public static double vipPrice = 68d;
    public static int vipPeriod = 6;

    private void initWxApi() {
        String appId = getString(R.string.wx_appid);
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
    }

    public void initUmengAndWx(){
        // This reads appContext, so it must run after onCreate has set that field.
        UMConfigure.init(this, appContext.getString(R.string.um_appkey), CommonUtil.getUmChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "");
        initWxApi();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;

        UMConfigure.preInit(this, appContext.getString(R.string.um_appkey), CommonUtil.getUmChannel(this));
        if(SPUtils.getAgreePrivacyState(this)) {
            initUmengAndWx();
        }

        // 注册支付监听回调
        PayRequest.getInstance().registerPayListener(appContext);
    }
}

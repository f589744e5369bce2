/*
 * Starts WeChat or Alipay payments for an order and routes one outcome back to the listener passed
 * to pay. WeChat results arrive later through onWxPayResult, while Alipay runs its blocking call
 * on a worker thread and posts the result to the main thread. registerPayListener must run before
 * a WeChat payment, because payByWechat builds its API from the stored context.
 */
package com.fentedex.jisbsq.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.fentedex.jisbsq.bean.BuyOrderBean;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付请求：微信支付和支付宝支付，结果回调给支付页面
 */
public class PayRequest {
    private static PayRequest instance;
    private Context context;
    /**
     * Holds the listener of the latest pay call only; a new pay replaces any listener still
     * waiting.
     */
    private PayResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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

    /**
     * 按订单拉起支付，payWay 1 微信 2 支付宝；订单的 body 是微信的支付参数（json）或支付宝的订单串
     */
    public void pay(Activity activity, BuyOrderBean order, int payWay, PayResultListener listener) {
        this.listener = listener;
        if (payWay == 1) {
            // Any payWay other than 1 goes to Alipay.
            payByWechat(order.getResult().getBody());
        } else {
            payByAli(activity, order.getResult().getBody());
        }
    }

    private void payByWechat(String body) {
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(body);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            // A missing field makes getString throw, so the payment fails before WeChat is
            // contacted.
            onPayResult(false, "支付失败");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        // 结果由微信打开 WXPayEntryActivity 送回
        if (!api.sendReq(req)) {
            onPayResult(false, "未安装微信，请选择其他支付方式");
        }
    }

    private void payByAli(Activity activity, String orderInfo) {
        new Thread(() -> {
            // payV2 blocks until the payment finishes, which is why it runs on its own thread.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // A null status counts as failure and gets the generic message.
            String status = result.get("resultStatus");
            // 9000 成功，6001 用户取消
            mainHandler.post(() -> onPayResult("9000".equals(status), "6001".equals(status) ? "支付已取消" : "支付失败"));
        }).start();
    }

    // 微信支付结果，由 WXPayEntryActivity 转来
    public void onWxPayResult(int errCode) {
        // Every error code except user cancel gets the generic failure message.
        onPayResult(errCode == BaseResp.ErrCode.ERR_OK, errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
    }

    // 结果只交给发起这次支付的页面一次
    private void onPayResult(boolean success, String failMsg) {
        PayResultListener payListener = listener;
        // Clearing the listener before calling it means a duplicate result finds null and is
        // dropped.
        listener = null;
        if (payListener == null) {
            return;
        }
        if (success) {
            payListener.onPaySuccess();
        } else {
            payListener.onPayFail(failMsg);
        }
    }

    public interface PayResultListener {
        void onPaySuccess();

        void onPayFail(String msg);
    }
}

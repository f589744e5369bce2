package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served): its cashier never takes money. An order
 * is answered 6001 (cancelled by the user), an empty one 4000 (failed). A test may plug in
 * another cashier.
 */
public class PayTask {
    public interface Cashier {
        Map<String, String> pay(String orderInfo);
    }

    public static final Cashier UNPAID = orderInfo -> {
        Map<String, String> result = new HashMap<>();
        boolean empty = TextUtils.isEmpty(orderInfo);
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("memo", empty ? "订单信息错误" : "用户中途取消");
        result.put("result", "");
        return result;
    };
    public static Cashier cashier = UNPAID;

    public PayTask(Activity activity) {
    }

    // 同步等待支付结果，不能在主线程调用
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        return cashier.pay(orderInfo);
    }
}

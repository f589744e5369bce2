/*
 * Receives the result of a WX payment through the WX API's intent handling. It passes the error
 * code to PayRequest and then closes itself.
 */
package com.fentedex.jisbsq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.utils.PayRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信付款结束后打开它，结果交给 PayRequest
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an existing instance is brought back with a new result, that intent is handled as
        // well.
        super.onNewIntent(intent);
        handleResult(intent);
    }

    private void handleResult(Intent intent) {
        // handleIntent returns false when the intent is not something it can handle. The activity
        // then closes at once, because onResp will never run.
        if (!WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid)).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only errCode is passed on. Success and failure are told apart downstream from that code.
        PayRequest.getInstance().onWxPayResult(resp.errCode);
        finish();
    }
}

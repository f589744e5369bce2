package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's pay response (not served).
 */
public class PayResp extends BaseResp {
    public String prepayId;
}

/*
 * Callback for RentApi.post: response text on success, a message otherwise.
 */
package com.fentedex.jisbsq.httprequest.retrofit.api.interceptor;

/**
 * 网络请求结果回调，在主线程执行
 */
public interface HttpCallBack {
    void requestSuccess(String result);

    void requestFail(String msg);
}

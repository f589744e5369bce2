/*
 * Sends every request as a multipart form POST through one shared OkHttpClient and reports the
 * outcome to an HttpCallBack on the main thread. Each map entry becomes a form part. A URL that
 * OkHttp rejects, a network error, or a non-2xx status ends in requestFail. A 2xx status delivers
 * the body text to requestSuccess.
 */
package com.fentedex.jisbsq.httprequest.retrofit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：表单参数以 multipart 方式 POST，结果回到主线程
 */
public class RentApi {
    /**
     * Shared by all calls, with a 15-second connect timeout and a 30-second read timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Context context, String url, Map<String, RequestBody> params, HttpCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, RequestBody> param : params.entrySet()) {
            // A null filename makes each entry a plain form field.
            body.addFormDataPart(param.getKey(), null, param.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            // A malformed URL is also reported through the handler, so the callback runs later on
            // the main thread rather than inside post().
            mainHandler.post(() -> callBack.requestFail(e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callBack.requestFail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread before posting; a missing body becomes an
                // empty string.
                String result = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callBack.requestSuccess(result));
                } else {
                    // Example: a 500 reply with body err reaches requestFail as "500 err".
                    mainHandler.post(() -> callBack.requestFail(response.code() + " " + result));
                }
            }
        });
    }
}

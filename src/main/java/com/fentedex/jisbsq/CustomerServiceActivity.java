/*
 * Shows a remote feedback page in a WebView, titled as feedback or report according to the
 * "isReport" extra. On each progress change, title and page-finished callback, a script is
 * injected that hides parts of the page and rebinds a card's click to the "toApp" bridge. Report
 * mode adds a second script when the page finishes. Through the bridge the page can read device
 * parameters, close the activity or open a WeChat customer-service chat. When simpleMode is false,
 * bridge calls schedule message 11111, and the handler then posts a signed multipart request.
 * simpleMode is only ever true here, so that request is never sent.
 */
package com.fentedex.jisbsq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.MD5Util;
import com.fentedex.jisbsq.utils.SPUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private WebView webView;
    private TextView titleView;
    private boolean fromReport;
    private String url = "";
    private String logTag = "CustomerServiceActivity";

    /**
     * 判断app是否安装
     *
     * @param context
     * @param packageName
     * @return true-已安装 false-未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is unknown to the package
        // manager, and that exception is what yields false.
        PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Besides gating message 11111, this flag chooses which of the two scripts buildInjectedScript
     * returns.
     */
    private boolean simpleMode = true;//为 true 时不发送客服消息提醒

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void initView() {
        //设置状态栏
        setupStatusBar(true);

        fromReport = getIntent().getBooleanExtra("isReport", false);
        titleView = findViewById(R.id.tv_customertitle);
        titleView.setText(fromReport ? "举报中心" : "客服反馈");
        returnButton = findViewById(R.id.img_return);
        returnButton.setOnClickListener(this::onReturnClicked);
        webView = findViewById(R.id.activity_feed_back_webview);
        // The injected scripts call this object as toApp (toApp.goWxKf, toApp.goBack). Its methods
        // run on a WebView background thread, which is why they post to the main-thread handler
        // rather than touching views.
        webView.addJavascriptInterface(new FeedbackJsBridge(), "toApp");
        WebSettings webSettings = webView.getSettings();
        //允许js代码
        webSettings.setJavaScriptEnabled(true);
        //是否使用预览模式加载界面
        webSettings.setUseWideViewPort(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The timestamp query parameter gives every load a distinct URL, and LOAD_NO_CACHE keeps
        // cached copies from being used as well.
        url = "https://h5.example/feedback/browser/customer_feedback.html?v=" + System.currentTimeMillis();
        if (fromReport) {
            url = url + "&isReport=1";
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The injected code relies on the page defining $. If .hotQ or #browserurlV2 is
                // absent, querySelector returns null and setting its style throws, which stops the
                // rest of that function.
                webView.loadUrl("javascript:" + buildInjectedScript());
                if (fromReport) {
                    // This script is injected only when the page finishes, not on progress. It
                    // switches the form to the reply view, relabels it for reports, and rebinds
                    // #feedback so that clicking it calls toApp.goBack and closes the activity.
                    String reportScript = "javascript:" +
                            "$(\"#userreply\").click();" +
                            "$(\"#replyfeedback div\").eq(0).hide();" +
                            "$(\"#addfeedback_content\").attr(\"placeholder\", \"请输入举报内容...\");" +
                            "$(\"#browserurlV2 p,#canceluserreply\").hide();" +
                            "$(\"#addfeedback_userreply span\").html(\"举报\");" +
                            "$(\"#feedbacksueess p\").hide();" +
                            "$(\"#feedback\").unbind(\"click\");" +
                            "$(\"#feedback\").click(function(){toApp.goBack();});";
                    webView.loadUrl(reportScript);
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // onProgressChanged fires many times during a load, so the script is applied
                // repeatedly as elements appear. Calling unbind("click") before click keeps a
                // single handler on the card instead of stacking one per injection.
                webView.loadUrl("javascript:" + buildInjectedScript());
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                webView.loadUrl("javascript:" + buildInjectedScript());
            }
        });
    }

    private void onReturnClicked(View v) {
        finish();
    }

    /**
     * 构造注入的 JavaScript 代码，对 H5 页面的 UI 进行微调
     *
     * @return 要注入的 JavaScript 代码
     */
    public String buildInjectedScript() {
        // Both variants hide .hotQ and #browserurlV2, relabel the card, and route its click to
        // goWxKf. The other variant also hides #content and the div after .miniProgram, and uses a
        // different label.
        if (simpleMode) {
            return "setTimeout(" + "function(){" +
                    "document.querySelector(\".hotQ\").style.display=\"none\";" +
                    "document.querySelector(\"#browserurlV2\").style.display=\"none\";" +
                    "$(\".miniProgram p\").eq(0).html(\"方式一：点击“联系我”，联系微信在线客服\");" +
                    "$(\".card p\").eq(0).html(\"微信在线客服\");" +
                    "$(\".card p\").eq(1).html(\"\");" +
                    "$(\".card p\").eq(2).html(\"联系我\");" +
                    "$(\".card\").unbind(\"click\").click(function(){toApp.goWxKf()});" +
                    "},0);";
        } else {
            return "setTimeout(" + "function(){" +
                    "$(\"#content\").hide();" +
                    "$(\".miniProgram\").next(\"div\").hide();" +
                    "document.querySelector(\".hotQ\").style.display=\"none\";" +
                    "document.querySelector(\"#browserurlV2\").style.display=\"none\";" +
                    "$(\".miniProgram p\").eq(0).html(\"联系方式：点击“联系我”，联系微信在线客服\");" +
                    "$(\".card p\").eq(0).html(\"微信在线客服\");" +
                    "$(\".card p\").eq(1).html(\"\");" +
                    "$(\".card p\").eq(2).html(\"联系我\");" +
                    "$(\".card\").unbind(\"click\").click(function(){toApp.goWxKf()});" +
                    "},0);";
        }
    }

    @Override
    public void onClick(View view) {

    }

    //定义JavaScript方法
    class FeedbackJsBridge {
        @JavascriptInterface
        public void setFeedbackContent(String content) {
        }

        @JavascriptInterface
        public String getFeedBacParam() {
            getIntent().getStringExtra("recentlyurl");
            // The returned JSON holds browseruserid 0, the device id as userid, the version code,
            // the package name, and an empty recentlyurl. If put throws, the fields added before
            // the failure are still returned.
            JSONObject param = new JSONObject();
            try {
                param.put("browseruserid", 0);
                param.put("userid", SPUtils.getDeviceId(CustomerServiceActivity.this));
                param.put("currentversion", CommonUtil.getCurrentVersionCode(CustomerServiceActivity.this));
                param.put("packagename", getPackageName());
                param.put("recentlyurl", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return param.toString();
        }

        @JavascriptInterface
        public void setFeedbackState() {
            // The message is delayed by one second and sent only when simpleMode is false.
            if (!simpleMode) {
                handler.sendEmptyMessageDelayed(11111, 1000);
            }
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        @JavascriptInterface
        public void goWxKf() {
            // Without the package installed, a long toast is shown and no request is made.
            if (!isAppInstalled(CustomerServiceActivity.this, "com.tencent.mm")) {
                Toast.makeText(CustomerServiceActivity.this, "未安装微信，无法添加客服微信", Toast.LENGTH_LONG).show();
                return;
            }
            // Only when the installed client reports at least this API level is the chat request
            // sent. Otherwise nothing happens and no message is shown to the user.
            if (VoiceApplication.wxApi.getWXAppSupportAPI() >= 671090490) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID";	// 企业 ID
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";	// 客服 URL
                VoiceApplication.wxApi.sendReq(req);
                if (!simpleMode) {
                    handler.sendEmptyMessageDelayed(11111, 1000);
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除掉消息队列中的消息
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Field initialisers run at construction whatever their place in the source, so this
     * no-argument Handler binds to the main looper and bridge threads can post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11111) {
                //触发消息提醒客服
                Map<String, RequestBody> requestBodyMap = new HashMap<>();
                MediaType textPlain = MediaType.parse("text/plain");
                String timespan = System.currentTimeMillis() + "";
                // The signature is the MD5 of num, timespan and a key from string resources,
                // joined with "|". The same num and timespan travel alongside it as plain-text
                // parts under "num" and "timespan", with the signature under "SIGN".
                String md5 = MD5Util.getMd5New("13000000000" + "|" + timespan
                        + "|" + getString(R.string.send_message_key));
                RequestBody num = RequestBody.create(textPlain, "13000000000");
                RequestBody time = RequestBody.create(textPlain, timespan);
                RequestBody sign = RequestBody.create(textPlain, md5);
                requestBodyMap.put("num", num);
                requestBodyMap.put("timespan", time);
                requestBodyMap.put("SIGN", sign);
                RentApi.post(CustomerServiceActivity.this, "https://service.example/privatespace/getauthcode", requestBodyMap, new HttpCallBack() {
                    @Override
                    public void requestFail(String error) {
                        String failMessage = "失败：" + error;
                    }

                    @Override
                    public void requestSuccess(String result) {
                        String successMessage = "成功：" + result;
                    }
                });
            }
        }
    };

    @Override
    protected void onPause() {
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one, so
        // they are paired across onPause and onResume.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.resumeTimers();
        super.onResume();
    }
}

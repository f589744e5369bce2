/*
 * Drives CustomerServiceActivity under Robolectric in its two modes, which the boolean isReport
 * extra selects, and checks the title, the URL the WebView loads and the script it loads once a
 * page finishes. The JavaScript interface registered as toApp is then called directly. It hands
 * the page a JSON parameter block, either shows a toast or sends a customer-service chat request
 * depending on the installed WeChat, and finishes the activity on goBack. The last test wraps
 * VoiceApplication.wxApi in a dynamic proxy to record each sendReq, so initUmengAndWx must run
 * before the wrapper replaces it.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.fentedex.jisbsq.utils.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

    /**
     * Runs the activity through create, start and resume with the extra already set, so onCreate
     * picks the mode and has loaded the first URL before any assertion.
     */
    private static CustomerServiceActivity open(boolean report) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class)
                .putExtra("isReport", report);
        return Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackPageInjectsItsScriptAndBridges() throws Exception {
        CustomerServiceActivity page = open(false);
        assertEquals("客服反馈", ((TextView) page.findViewById(R.id.tv_customertitle)).getText().toString());
        WebView webView = page.findViewById(R.id.activity_feed_back_webview);
        ShadowWebView web = shadowOf(webView);
        // Feedback mode adds only a version query parameter; the isReport flag shows up in the URL
        // only in report mode.
        assertTrue(web.getLastLoadedUrl().startsWith("https://h5.example/feedback/browser/customer_feedback.html?v="));
        assertTrue(!web.getLastLoadedUrl().contains("isReport"));

        // The shadow WebView never finishes a page by itself, so the callback is fired by hand;
        // the activity answers by loading its script as a javascript: URL, which becomes the last
        // loaded URL.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals("javascript:" + page.buildInjectedScript(), web.getLastLoadedUrl());
        assertTrue(page.buildInjectedScript().contains("toApp.goWxKf()"));

        // Fetched under the same name, toApp, that the injected script calls.
        CustomerServiceActivity.FeedbackJsBridge bridge = (CustomerServiceActivity.FeedbackJsBridge) web.getJavascriptInterface("toApp");
        JSONObject param = new JSONObject(bridge.getFeedBacParam());
        // The parameter block carries the device id that SPUtils keeps, plus the package name and
        // version number, for the page to send with the feedback.
        assertEquals(SPUtils.getDeviceId(page), param.getString("userid"));
        assertEquals("com.fentedex.jisbsq", param.getString("packagename"));
        assertEquals(1, param.getInt("currentversion"));

        // No WeChat package is installed here, so goWxKf stops at the toast and sends nothing.
        bridge.goWxKf();
        assertEquals("未安装微信，无法添加客服微信", ShadowToast.getTextOfLatestToast());
        bridge.goBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void reportCenterAsksForAReportAndItsButtonGoesBack() {
        CustomerServiceActivity page = open(true);
        assertEquals("举报中心", ((TextView) page.findViewById(R.id.tv_customertitle)).getText().toString());
        WebView webView = page.findViewById(R.id.activity_feed_back_webview);
        ShadowWebView web = shadowOf(webView);
        // Report mode appends isReport=1 as the last query parameter.
        assertTrue(web.getLastLoadedUrl().endsWith("&isReport=1"));

        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        // In report mode the script sets the report placeholder text and ends by binding the
        // #feedback element's click to toApp.goBack.
        assertTrue(web.getLastLoadedUrl().contains("请输入举报内容..."));
        assertTrue(web.getLastLoadedUrl().endsWith("$(\"#feedback\").click(function(){toApp.goBack();});"));
    }

    @Test
    public void wxKfChatGoesOutOnlyFromAWeChatThatSupportsIt() {
        // Static state left by earlier tests is cleared, and initUmengAndWx then builds the real
        // api that the proxy forwards to.
        TestSupport.resetStatics();
        ((VoiceApplication) RuntimeEnvironment.getApplication()).initUmengAndWx();
        IWXAPI standIn = VoiceApplication.wxApi;
        List<BaseReq> sent = new ArrayList<>();
        // Every call is forwarded to the real api, so only sendReq is observed and all other
        // checks behave as before.
        VoiceApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
            return method.invoke(standIn, args);
        });
        CustomerServiceActivity page = open(false);
        CustomerServiceActivity.FeedbackJsBridge bridge = (CustomerServiceActivity.FeedbackJsBridge) shadowOf((WebView) page.findViewById(R.id.activity_feed_back_webview)).getJavascriptInterface("toApp");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With version code 671090489 the request is withheld, so sent stays empty.
        weChat.versionCode = 671090489;
        shadowOf(page.getPackageManager()).installPackage(weChat);
        bridge.goWxKf();
        assertTrue(sent.isEmpty());

        // Reinstalling the same package with the code one higher replaces its record; exactly one
        // chat request now goes out, carrying the configured customer-service URL.
        weChat.versionCode = 671090490;
        shadowOf(page.getPackageManager()).installPackage(weChat);
        bridge.goWxKf();
        assertEquals(1, sent.size());
        assertEquals("https://work.weixin.qq.com/kfid/YOUR_KF_ID", ((WXOpenCustomerServiceChat.Req) sent.get(0)).url);
    }
}

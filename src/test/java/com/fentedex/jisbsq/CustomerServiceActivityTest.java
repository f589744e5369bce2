package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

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
        assertTrue(web.getLastLoadedUrl().startsWith("https://h5.example/feedback/browser/customer_feedback.html?v="));
        assertTrue(!web.getLastLoadedUrl().contains("isReport"));

        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals("javascript:" + page.buildInjectedScript(), web.getLastLoadedUrl());
        assertTrue(page.buildInjectedScript().contains("toApp.goWxKf()"));

        CustomerServiceActivity.FeedbackJsBridge bridge = (CustomerServiceActivity.FeedbackJsBridge) web.getJavascriptInterface("toApp");
        JSONObject param = new JSONObject(bridge.getFeedBacParam());
        assertEquals(SPUtils.getDdeviceId(page), param.getString("userid"));
        assertEquals("com.fentedex.jisbsq", param.getString("packagename"));
        assertEquals(1, param.getInt("currentversion"));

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
        assertTrue(web.getLastLoadedUrl().endsWith("&isReport=1"));

        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().contains("请输入举报内容..."));
        assertTrue(web.getLastLoadedUrl().endsWith("$(\"#feedback\").click(function(){toApp.goBack();});"));
    }
}

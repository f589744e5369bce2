/*
 * Checks that VoiceConfig.openAgreement, for types 1 to 3, starts UserAgreementActivity. It then
 * checks that the page shows the expected title and loads the expected URL into its WebView with
 * mixed content never allowed, and that it finishes when the back icon is clicked.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storage.VoiceConfig;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Test
    public void eachAgreementOpensItsTitledPageAndBackCloses() {
        String[][] expected = {
                {"隐私政策", "https://pages.example/about/privacy_com.fentedex.jisbsq.html"},
                {"服务协议", "https://pages.example/about/xieyi_com.fentedex.jisbsq.html"},
                {"会员增值服务协议", "https://pages.example/about/member_com.fentedex.jisbsq.html"}};
        // A plain Activity serves as the caller, so the intent it starts can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        for (int type = 1; type <= 3; type++) {
            VoiceConfig.openAgreement(from, type);
            // getNextStartedActivity removes the intent it returns, so each loop pass reads only
            // the intent started for that type.
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());

            UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
            // Row type - 1 holds that type's title and URL: type 1 maps to row 0 and type 3 to row
            // 2.
            assertEquals(expected[type - 1][0], ((TextView) page.findViewById(R.id.money_back_tv)).getText().toString());
            WebView webView = page.findViewById(R.id.allagreement_webview);
            assertEquals(expected[type - 1][1], shadowOf(webView).getLastLoadedUrl());
            // the https page loads no plain-http content
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

            page.findViewById(R.id.money_back_iv).performClick();
            assertTrue(page.isFinishing());
        }
    }
}

/*
 * Robolectric tests of reporting against the backend started in setUp. Funnel events are held back
 * until the device registers. Use reports later show up in the user info, and the listener is told
 * when a refresh fails.
 */
package com.fentedex.jisbsq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentedex.jisbsq.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void funnelEventsWaitForRegistrationOnce() {
        FunnelEventUtils events = FunnelEventUtils.getInstance(context);
        events.reportEvent(FunnelEventUtils.user_wx_record, 0);
        events.reportEvent(FunnelEventUtils.text_change_voice, 1);
        events.reportEvent(FunnelEventUtils.user_wx_record, 0);
        // Before registration, events are only stored: user_wx_record reported twice is kept once,
        // which gives 10|51.
        assertEquals("10|51", SPUtils.getOmitFunneleventEventId(context));

        SPUtils.putRegisterResult(context, true);
        // After putRegisterResult(true), an event goes to the backend. Here it arrives as 52 for
        // text_change_voice with 2, while the stored 51 came from the same event with 1.
        events.reportEvent(FunnelEventUtils.text_change_voice, 2);
        BackendServer.Device device = backend.device(SPUtils.getDeviceId(context));
        TestSupport.waitFor(() -> device.events.contains("52"));
        // Sending after registration neither adds to nor clears the stored list.
        assertEquals("10|51", SPUtils.getOmitFunneleventEventId(context));
    }

    @Test
    public void useReportsFeedTheUserInfoAndFailuresReport() {
        List<String> calls = new ArrayList<>();
        UserInfoManager.RequestUserListener listener = new UserInfoManager.RequestUserListener() {
            @Override
            public void userInfoSuccess() {
                calls.add("success");
            }

            @Override
            public void userInfoFail() {
                calls.add("fail");
            }
        };
        assertNull(UserInfoManager.getInstance().getUserBean(context));
        AcsParamUtil.reportChangeVoice(context);
        AcsParamUtil.reportChangeVoice(context);
        BackendServer.Device device = backend.device(SPUtils.getDeviceId(context));
        // Each reportChangeVoice counts one use at the backend even though no user info is loaded
        // yet, so two calls give a count of 2.
        TestSupport.waitFor(() -> device.useCount == 2);

        UserInfoManager.getInstance().initUserInfo(context, listener);
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals("success", calls.get(0));
        // initUserInfo then loads that count into the user bean and calls userInfoSuccess once.
        assertEquals(2, UserInfoManager.getInstance().getUserBean(context).getJisbsqUseCount());

        backend.down = true;
        UserInfoManager.getInstance().initUserInfo(context, listener);
        TestSupport.waitFor(() -> calls.size() == 2);
        assertEquals("fail", calls.get(1));
        // With the backend down, the listener gets userInfoFail and the bean loaded earlier is
        // kept.
        assertTrue(UserInfoManager.getInstance().getUserBean(context) != null);
    }
}

package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LoginDialog;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private SettingActivity page;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private void loadUserInfo() {
        boolean[] done = {false};
        UserInfoManager.getInstance().initUserInfo(context, new UserInfoManager.RequestUserListener() {
            @Override
            public void userInfoSuccess() {
                done[0] = true;
            }

            @Override
            public void userInfoFail() {
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    private Intent clickAndGetStarted(int id) {
        TestSupport.click(page.findViewById(id));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void guestAndMemberPanelsFollowTheUserInfoAndRowsAct() {
        loadUserInfo();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        page = controller.get();
        assertEquals(View.VISIBLE, visibility(R.id.rl_nologin_message));
        assertEquals(View.GONE, visibility(R.id.rl_logined_message));
        assertEquals(View.GONE, visibility(R.id.img_nologin_vip_icon));
        assertEquals(View.VISIBLE, visibility(R.id.no_member_view));
        assertEquals("68.0元，成为终身VIP", ((TextView) page.findViewById(R.id.tv_forevervip)).getText().toString());
        TestSupport.click(page.findViewById(R.id.rl_logout));
        assertEquals("您还未登录账号", ShadowToast.getTextOfLatestToast());

        Intent pay = clickAndGetStarted(R.id.rl_member_individual_bg);
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5, pay.getIntExtra("type", 0));
        assertEquals("服务协议", clickAndGetStarted(R.id.rl_user_agreement).getStringArrayExtra("AgreementInfo")[0]);
        assertEquals("隐私政策", clickAndGetStarted(R.id.rl_user_privacy).getStringArrayExtra("AgreementInfo")[0]);
        assertFalse(clickAndGetStarted(R.id.rl_customerservice).getBooleanExtra("isReport", false));
        assertTrue(clickAndGetStarted(R.id.rl_reportcenter).getBooleanExtra("isReport", false));
        TestSupport.click(page.findViewById(R.id.img_user_icon));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SPUtils.getDdeviceId(context), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TestSupport.click(page.findViewById(R.id.rl_nologin_message));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        BackendServer.Device device = backend.device(SPUtils.getDdeviceId(context));
        device.isBindPhone = 1;
        device.isVip = 1;
        device.phoneNum = "13800138000";
        loadUserInfo();
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(R.id.rl_logined_message));
        assertEquals(View.GONE, visibility(R.id.rl_nologin_message));
        assertEquals("138****8000", ((TextView) page.findViewById(R.id.tv_logined_phonenum)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.img_logined_vip_icon));
        assertEquals(View.GONE, visibility(R.id.no_member_view));
        assertEquals(View.GONE, visibility(R.id.rl_member_individual_bg));
        SPUtils.setLoginState(context, true);
        TestSupport.click(page.findViewById(R.id.rl_logout));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtils.getLoginState(context));
        TestSupport.click(page.findViewById(R.id.rl_write_off));
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
    }
}

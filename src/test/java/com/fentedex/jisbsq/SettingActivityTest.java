package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.LoginDialog;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The application context used for preferences, the clipboard and intents in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Reassigned whenever a test rebuilds the page, so visibility and clickAndGetStarted act on
     * the latest one.
     */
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

    /**
     * Blocks until initUserInfo reports success, pumping the main looper meanwhile. A failure
     * callback does nothing, so it ends in waitFor's 10 s timeout.
     */
    private void loadUserInfo() {
        // A one-element array, because the anonymous listener can only change a captured local
        // through it.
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

    /**
     * Returns the next intent the page started after the click, or null if it started none.
     */
    private Intent clickAndGetStarted(int id) {
        TestSupport.click(page.findViewById(id));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void guestPanelRowsActAndTheBannerShowsTheLoadedPrice() {
        // The price is set to 30 and a pay page is opened first so that price gets loaded before
        // the settings banner is built.
        backend.price = 30;
        Intent payIntent = new Intent(context, PayMoneyActivity.class).putExtra("type", 5);
        TextView payPrice = Robolectric.buildActivity(PayMoneyActivity.class, payIntent).setup().get().findViewById(R.id.tv_now_price);
        TestSupport.waitFor(() -> payPrice.getText().length() > 0);
        loadUserInfo();
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.rl_nologin_message));
        assertEquals(View.GONE, visibility(R.id.rl_logined_message));
        assertEquals(View.GONE, visibility(R.id.img_nologin_vip_icon));
        assertEquals(View.VISIBLE, visibility(R.id.no_member_view));
        // The backend's 30 appears as a float, 30.0, in the banner text.
        assertEquals("30.0元，成为终身VIP", ((TextView) page.findViewById(R.id.tv_forevervip)).getText().toString());
        TestSupport.click(page.findViewById(R.id.rl_logout));
        assertEquals("您还未登录账号", ShadowToast.getTextOfLatestToast());

        Intent pay = clickAndGetStarted(R.id.rl_member_individual_bg);
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5, pay.getIntExtra("type", 0));
        assertEquals("服务协议", clickAndGetStarted(R.id.rl_user_agreement).getStringArrayExtra("AgreementInfo")[0]);
        assertEquals("隐私政策", clickAndGetStarted(R.id.rl_user_privacy).getStringArrayExtra("AgreementInfo")[0]);
        // Customer service and the report center open the same kind of page, told apart by the
        // isReport extra.
        assertFalse(clickAndGetStarted(R.id.rl_customerservice).getBooleanExtra("isReport", false));
        assertTrue(clickAndGetStarted(R.id.rl_reportcenter).getBooleanExtra("isReport", false));
        // Tapping the avatar copies the device id to the clipboard.
        TestSupport.click(page.findViewById(R.id.img_user_icon));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SPUtils.getDeviceId(context), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logOutAndWriteOffBeforeUserInfoLoadsSayNotLoggedIn() {
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.click(page.findViewById(R.id.rl_logout));
        assertEquals("您还未登录账号", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees the write-off toast and not the one left by logout.
        ShadowToast.reset();
        TestSupport.click(page.findViewById(R.id.rl_write_off));
        assertEquals("您还未登录账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAndLogOutRedrawThePanelAtOnceAndTheLoginOutlivesARelaunch() {
        // VIP on the server, so once logged in the panel shows the VIP icon and hides the member
        // offer and banner.
        backend.device(SPUtils.getDeviceId(context)).isVip = 1;
        loadUserInfo();
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.click(page.findViewById(R.id.rl_nologin_message));
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.verify_phone_number)).setText("13800138000");
        TestSupport.click(dialog.findViewById(R.id.messsage_code));
        // The code is taken from what the backend stored for the number once the code request
        // reaches it.
        TestSupport.waitFor(() -> backend.authCodes.containsKey("13800138000"));
        ((EditText) dialog.findViewById(R.id.verify_code)).setText(backend.authCodes.get("13800138000"));
        TestSupport.click(dialog.findViewById(R.id.login_click));
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.rl_logined_message));
        assertEquals(View.GONE, visibility(R.id.rl_nologin_message));
        // The number is masked: 13800138000 shows as 138****8000, keeping the first three and last
        // four digits.
        assertEquals("138****8000", ((TextView) page.findViewById(R.id.tv_logined_phonenum)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.img_logined_vip_icon));
        assertEquals(View.GONE, visibility(R.id.no_member_view));
        assertEquals(View.GONE, visibility(R.id.rl_member_individual_bg));

        TestSupport.click(page.findViewById(R.id.rl_logout));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.rl_nologin_message));
        // A second logout finds no login and toasts not logged in.
        TestSupport.click(page.findViewById(R.id.rl_logout));
        assertEquals("您还未登录账号", ShadowToast.getTextOfLatestToast());
        // the server still binds the phone, but a relaunch shows the guest panel until a login
        loadUserInfo();
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.rl_nologin_message));

        // Setting the local login flag is what makes the same server data show the logged-in panel
        // after a relaunch.
        SPUtils.setLoginState(context, true);
        loadUserInfo();
        page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.rl_logined_message));
        TestSupport.click(page.findViewById(R.id.rl_write_off));
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.rl_nologin_message));
        // Write-off clears the local login flag as well as redrawing the panel as a guest.
        assertFalse(SPUtils.getLoginState(context));
    }
}

package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.jisbsq.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.dialog.PrivacyPolicyDialog;
import standin.BackendServer;
import storage.VoiceConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A raw view of the "voice_config" preferences, used to check keys written after consent.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("voice_config", Context.MODE_PRIVATE);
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

    private static String nextStarted(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunAgreeStoresConsentAndConfigThenGoesHome() {
        // The backend reports 0 for userPayLogin, which should be stored as false under
        // user_pay_login.
        backend.userPayLogin = 0;
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        PrivacyPolicyDialog dialog = (PrivacyPolicyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TestSupport.click(dialog.findViewById(R.id.privacy_agree));
        assertTrue(SPUtils.getAgreePrivacyState(context));
        assertNotNull(VoiceApplication.wxApi);
        assertTrue(new File(VoiceConfig.dbDir, "record.db").exists());
        // The settings load runs off the main thread, and its key appearing marks it done.
        TestSupport.waitFor(() -> prefs.contains("user_pay_login"));
        assertEquals(1, SPUtils.getAuditPermState(context));
        assertTrue(prefs.getBoolean("user_first_city", false));
        assertFalse(prefs.getBoolean("user_pay_login", true));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelClosesTheApp() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_cancel));
        assertTrue(splash.isFinishing());
        assertFalse(SPUtils.getAgreePrivacyState(context));
    }

    @Test
    public void laterRunGoesHomeAtOnceAndAReviewStateAsksTheReviewIp() throws Exception {
        // Consent is given in advance so no dialog appears, and a file is planted in the temp
        // folder to show that startup deletes it.
        SPUtils.setAgreePrivacyState(context);
        backend.auditState = 0;
        new File(VoiceConfig.tempDir).mkdirs();
        File leftover = new File(VoiceConfig.tempDir, "old.mp3");
        assertTrue(leftover.createNewFile());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertFalse(leftover.exists());
        // 0 from the settings, then 1 because this is no strict-review IP
        TestSupport.waitFor(() -> SPUtils.getAuditPermState(context) == 1);
    }
}

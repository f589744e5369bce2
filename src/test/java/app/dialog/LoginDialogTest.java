/*
 * Robolectric test of the phone login dialog, run against a backend started before each test. A
 * close click must report cancel. A login with no code must show a prompt. After a code is
 * requested, a wrong code must leave the dialog open and the user logged out, and the code the
 * backend sent must log in, close the dialog and bind the phone on the backend's device record.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.TestSupport;
import com.fentedex.jisbsq.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Records the listener callbacks in the order they arrive.
     */
    private final List<String> calls = new ArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // The backend is stopped after each test so the next one can start its own.
        backend.stop();
    }

    private LoginDialog show() {
        LoginDialog dialog = new LoginDialog(activity);
        dialog.show();
        // The listener is attached after show, so every click in the test happens with it already
        // set.
        dialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess() {
                calls.add("success");
            }

            @Override
            public void onLoginCancel() {
                calls.add("cancel");
            }
        });
        return dialog;
    }

    @Test
    public void onlyTheSentCodeLogsInAndBindsThePhone() {
        // The first dialog is only closed here. Its single callback must be cancel.
        TestSupport.click(show().findViewById(R.id.dialog_close));
        assertEquals(List.of("cancel"), calls);

        LoginDialog dialog = show();
        EditText code = dialog.findViewById(R.id.verify_code);
        ((EditText) dialog.findViewById(R.id.verify_phone_number)).setText("13800138000");
        TestSupport.click(dialog.findViewById(R.id.login_click));
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        TestSupport.click(dialog.findViewById(R.id.messsage_code));
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The backend records the code it issued for each phone number, which is how the test
        // knows the correct code.
        String sent = backend.authCodes.get("13800138000");
        // This picks a value guaranteed to differ from the sent code. If the sent code is
        // "000000", "111111" is used, and otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        TestSupport.click(dialog.findViewById(R.id.login_click));
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtils.getLoginState(activity));
        assertTrue(dialog.isShowing());

        code.setText(sent);
        TestSupport.click(dialog.findViewById(R.id.login_click));
        // The second callback means the correct code triggered the listener. The first callback
        // was the cancel above.
        TestSupport.waitFor(() -> calls.size() == 2);
        assertEquals("success", calls.get(1));
        assertTrue(SPUtils.getLoginState(activity));
        assertFalse(dialog.isShowing());
        // The device record is looked up by the same device id the app stores locally.
        BackendServer.Device device = backend.device(SPUtils.getDeviceId(activity));
        assertEquals(1, device.isBindPhone);
        assertEquals("13800138000", device.phoneNum);
    }
}

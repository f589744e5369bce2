/*
 * Robolectric test of the privacy consent dialog. The content text must contain exactly two
 * clickable links, and each must open an activity whose "AgreementInfo" extra starts with the
 * matching title. The back key must not close the dialog. The agree and cancel buttons must report
 * to the callback passed to the constructor.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private PrivacyPolicyDialog show() {
        // The callback is given at construction, so it is in place before show.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity, new PrivacyPolicyDialog.PrivacyCallback() {
            @Override
            public void onAgree() {
                calls.add("agree");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void linksOpenThePrivacyPolicyAndTheUserAgreement() {
        PrivacyPolicyDialog dialog = show();
        TextView content = dialog.findViewById(R.id.privacy_content);
        Spanned text = (Spanned) content.getText();
        // getSpans returns the spans in text order here, so index 0 is the first link in the
        // content.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"隐私政策", "服务协议"};
        // The second link's visible text differs from the title the opened page receives, which is
        // why the two arrays are listed separately.
        String[] linked = {"《隐私政策》", "《用户协议》"};
        for (int i = 0; i < 2; i++) {
            assertEquals(linked[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(content);
            // Each click starts exactly one activity. getNextStartedActivity removes it from the
            // queue, so the next loop pass sees the second link's intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(titles[i], intent.getStringArrayExtra("AgreementInfo")[0]);
        }
    }

    @Test
    public void backKeepsItOpenAndButtonsReport() {
        PrivacyPolicyDialog dialog = show();
        // Only the key-up event is sent. The dialog must still be showing afterwards.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        TestSupport.click(dialog.findViewById(R.id.privacy_agree));
        assertFalse(dialog.isShowing());
        // A new dialog is shown for cancel because agree has already closed the first one.
        TestSupport.click(show().findViewById(R.id.privacy_cancel));
        assertEquals(List.of("agree", "cancel"), calls);
    }
}

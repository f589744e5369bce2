/*
 * Robolectric tests for the operation tutorial screen, each on a fresh activity built in setUp.
 * One test checks the highlighted phrases in the two tip texts and the guide flag saved on launch.
 * The other two click the go-to-WeChat button, once with no WeChat launcher and once with one
 * registered in the shadow package manager.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperationTutorialActivityTest {
    private OperationTutorialActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(OperationTutorialActivity.class);
    }

    /**
     * Takes the index-th ForegroundColorSpan from the array getSpans returns over the whole text.
     * It asserts that span's color is 0xFFFF6868 and returns the characters it covers, so tips2
     * yields one phrase for index 0 and another for index 1.
     */
    private static String colored(TextView view, int index) {
        // The cast throws ClassCastException if the view holds text without spans, which fails the
        // test.
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[index];
        assertEquals(0xFFFF6868, span.getForegroundColor());
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void tipsAreColoredAndGuideStateIsStored() {
        assertEquals("悬浮窗", colored(activity.findViewById(R.id.course_tips1), 0));
        TextView tips2 = activity.findViewById(R.id.course_tips2);
        assertEquals("按住说话", colored(tips2, 0));
        assertEquals("播放录音", colored(tips2, 1));
        // The flag is read straight from the "voice_config" preferences, so the test pins both the
        // file name and the key, which are set just by opening the screen.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("voice_config", Context.MODE_PRIVATE)
                .getBoolean("wx_guide", false));
    }

    @Test
    public void goWxWithoutWeChatToasts() {
        activity.findViewById(R.id.tv_go_wx).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // With nothing to resolve WeChat, the click only toasts and the tutorial stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goWxOpensWeChatAndCloses() {
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering LauncherUI with a MAIN/LAUNCHER filter lets the package manager resolve
        // WeChat's launch intent, so the click can start it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        activity.findViewById(R.id.tv_go_wx).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        // After handing off to WeChat the tutorial finishes itself.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the app from its manifest launcher through the privacy consent into the home screen,
 * printing the visible text of the splash, the dialog and home to standard output. The launcher
 * class is resolved through the package manager instead of being named. The home screen is built
 * from the intent the splash started, and it is printed only after the backend holds common info
 * for the device.
 */
package com.fentedex.jisbsq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.jisbsq.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;
import standin.SpeechStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the backend and speech stand-ins on loopback, launches the manifest's
 * launcher under Robolectric and prints what the screens show. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Prints a title line followed by each visible, non-empty text under the view, indented by two
     * spaces.
     */
    private static void print(String title, View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        System.out.println("== " + title + "\n" + text);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped with all its children, so hidden
     * panels add nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = TestSupport.startBackend();
        SpeechStandIn speech = SpeechStandIn.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // asSubclass throws ClassCastException if the resolved launcher is not an Activity.
        Class<? extends Activity> splashClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        print(splashClass.getSimpleName(), splash.getWindow().getDecorView());
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("privacy dialog", privacy.getWindow().getDecorView());

        TestSupport.click(privacy.findViewById(R.id.privacy_agree));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until the backend holds common info for this device, so the printed home screen
        // shows what it loaded.
        TestSupport.waitFor(() -> backend.device(SPUtils.getDeviceId(home)).commonInfo != null);
        print(home.getClass().getSimpleName(), home.getWindow().getDecorView());
        backend.stop();
        speech.shutdown();
    }
}

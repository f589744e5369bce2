package com.fentedex.jisbsq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fentedex.jisbsq.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import db.AudioRecordDbHelper;
import db.DatabaseManager;
import recorder.AudioRecorder;

/**
 * Test helpers: the app keeps singletons in statics, which outlive a test inside one Robolectric
 * sandbox, so each test starts by clearing them.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetStatics() {
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(AudioRecordDbHelper.class, "instance", null);
        setStatic(AudioRecordDbHelper.class, "DB_NAME", "record.db");
        setStatic(AudioRecorder.class, "instance", null);
    }

    /** Clicks past CommonUtil.isFastClick's 500 ms guard, then runs what the click posted. */
    public static void click(View view) {
        setStatic(CommonUtil.class, "lastClickTime", 0L);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

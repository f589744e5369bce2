package com.fentedex.jisbsq;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.FunnelEventUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import db.AudioRecordDbHelper;
import db.DatabaseManager;
import recorder.AudioRecorder;
import standin.BackendServer;
import storage.VoiceConfig;

/**
 * Test helpers: the app keeps singletons in statics, which outlive a test inside one Robolectric
 * sandbox, so each test starts by clearing them.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetStatics() {
        // the database file lives in VoiceConfig's folder, which stays the same for every test
        SQLiteDatabase.deleteDatabase(new File(VoiceConfig.dbDir, "record.db"));
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(AudioRecordDbHelper.class, "instance", null);
        setStatic(AudioRecordDbHelper.class, "DB_NAME", "record.db");
        setStatic(UserInfoManager.class, "instance", null);
        setStatic(FunnelEventUtils.class, "instance", null);
        setStatic(AudioRecorder.class, "instance", null);
        setStatic(AcsParamUtil.class, "floatingView", null);
        setStatic(AcsParamUtil.class, "startRecordView", null);
        VoiceApplication.wxApi = null;
        // activities of earlier tests stay registered in EventBus's default instance
        setStatic(EventBus.class, "defaultInstance", null);
        // FileProvider keeps the folders of the first test that shared a file
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Starts the backend stand-in and points VoiceConfig's URLs at it. */
    public static BackendServer startBackend() {
        try {
            BackendServer backend = new BackendServer().start();
            VoiceConfig.callbackBaseUrl = backend.url();
            VoiceConfig.reportEventUrl = backend.url() + "/service/reportevent";
            VoiceConfig.appSettingsUrl = backend.url() + "/AppSettings.ashx";
            return backend;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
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

    /**
     * Feeds Robolectric's microphone a 440 Hz tone at 16 kHz, 20 ms a read, in real time (its
     * default source answers every read at once with silence, so a recording would grow without
     * a pause).
     */
    public static void feedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                int length = Math.min(size, 640);
                for (int i = 0; i < length; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    buffer[offset + i] = (byte) value;
                    buffer[offset + i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return length;
            }
        });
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

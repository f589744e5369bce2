/*
 * Robolectric tests of the screen that lists the phone's audio files for upload. A content
 * provider registered under the "media" authority returns five fixed rows. Only the first row
 * should be listed, and choosing it must post a PhoneVoiceBean on the default EventBus and finish
 * the activity. Other tests cover a refused permission leading to the system settings page on the
 * next launch, and a pick started from the recording screen updating that screen's upload button.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.bean.PhoneVoiceBean;
import com.fentedex.jisbsq.utils.PermissionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.RefuseDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoseVoiceActivityTest {
    /**
     * This is the one permission these tests grant or refuse for reading audio.
     */
    private static final String[] AUDIO = {Manifest.permission.READ_MEDIA_AUDIO};
    /**
     * Beans received by onChosen are stored here while this test object is registered on the
     * EventBus.
     */
    private final List<PhoneVoiceBean> posted = new ArrayList<>();

    /** The phone's audio files as MediaStore lists them. */
    public static class PhoneAudio extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "_data", "_size", "duration"});
            // Row 1 is the only one expected in the list. Its duration is 45300 ms, so 45300 /
            // 1000 = 45 whole seconds, shown as "00:45".
            cursor.addRow(new Object[]{1, "短录音", "/sdcard/a.wav", 1048576, "45300"});
            // Rows 2 to 5 each differ from row 1 in one way: an mp3 path, a 70-second duration, a
            // size of 0, or a duration of "0". The listed count of 1 shows that all four are left
            // out.
            cursor.addRow(new Object[]{2, "歌曲", "/sdcard/b.mp3", 2000, "20000"});
            cursor.addRow(new Object[]{3, "长录音", "/sdcard/c.wav", 2000, "70000"});
            cursor.addRow(new Object[]{4, "空文件", "/sdcard/d.wav", 0, "1000"});
            cursor.addRow(new Object[]{5, "无时长", "/sdcard/e.m4a", 2000, "0"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * EventBus delivers the bean posted on upload here only while this object is registered.
     */
    @Subscribe
    public void onChosen(PhoneVoiceBean bean) {
        posted.add(bean);
    }

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // This registers the provider under the "media" authority, so the activity's queries
        // receive the rows above.
        Robolectric.setupContentProvider(PhoneAudio.class, "media");
    }

    private static RecyclerView listOf(ChoseVoiceActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_music_list);
        // The list fills in asynchronously, so this waits until the adapter has at least one item.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // Measuring and laying out on a 1080 by 1920 area creates the row views, so getChildAt(0)
        // returns a row.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsShortNonMp3AudioAndHandsOnTheChosenOne() {
        // Permission is granted before launch, so the list loads without a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        ChoseVoiceActivity activity = Robolectric.setupActivity(ChoseVoiceActivity.class);
        RecyclerView list = listOf(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("00:45", ((TextView) list.getChildAt(0).findViewById(R.id.voice_time)).getText().toString());

        TestSupport.click(activity.findViewById(R.id.tv_upload_voice));
        // Uploading before a row is selected only shows a prompt. Nothing is posted yet.
        assertEquals("请选择要上传的文件", ShadowToast.getTextOfLatestToast());

        // Registration happens only around the select-and-upload step, and finally unregisters
        // this object even if a click throws.
        EventBus.getDefault().register(this);
        try {
            list.getChildAt(0).performClick();
            TestSupport.click(activity.findViewById(R.id.tv_upload_voice));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("/sdcard/a.wav", posted.get(0).getVoicePath());
        // After posting the chosen file, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionLeadsToSettingsNextTime() {
        // With no permission granted, the first launch shows the permission dialog.
        ChoseVoiceActivity first = Robolectric.setupActivity(ChoseVoiceActivity.class);
        assertNotNull(PermissionUtil.getShowingPermissionDialog());
        // This simulates the system denying the request with request code 5003. The permission
        // dialog must then be gone.
        first.onRequestPermissionsResult(5003, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        assertNull(PermissionUtil.getShowingPermissionDialog());

        ChoseVoiceActivity second = Robolectric.setupActivity(ChoseVoiceActivity.class);
        // The second launch, after a refusal, shows the RefuseDialog instead of asking again.
        RefuseDialog refuse = (RefuseDialog) ShadowDialog.getLatestDialog();
        TestSupport.click(refuse.findViewById(R.id.tv_public_sure));
        // The settings page is opened for a result, so returning from it gives the activity a
        // chance to check the permission again.
        Intent settings = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        // The result code passed is 0, which is RESULT_CANCELED. The list must still load, because
        // the permission is now granted.
        shadowOf(second).receiveResult(settings, 0, null);
        assertEquals(1, listOf(second).getAdapter().getItemCount());
    }

    @Test
    public void chosenFileReachesTheRecordingScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        // The recording screen starts the picker with its own intent, and the picker is then built
        // from that same intent.
        RecordVoiceActivity record = Robolectric.setupActivity(RecordVoiceActivity.class);
        TestSupport.click(record.findViewById(R.id.btn_start_upload_file));
        Intent pick = shadowOf(record).getNextStartedActivity();
        ChoseVoiceActivity chose = Robolectric.buildActivity(ChoseVoiceActivity.class, pick).setup().get();
        listOf(chose).getChildAt(0).performClick();
        TestSupport.click(chose.findViewById(R.id.tv_upload_voice));
        // No activity result is delivered to the recording screen here, yet its button label must
        // change to the re-upload text once the pick is made.
        assertEquals("重新上传文件", ((TextView) record.findViewById(R.id.btn_start_upload_file)).getText().toString());
    }
}

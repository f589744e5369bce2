/*
 * Tests MainActivity's startup reporting and its history list against a local BackendServer.
 * Covered are registration with replay of missed funnel events, the user-info request that can
 * open the pay page, and each row's pin, play, edit, share, use-in-WeChat and delete actions.
 * setUp resets statics, records the privacy agreement so home goes on to its network calls, and
 * opens a dao on the shared database. Records are written through store with real files under the
 * external saverecord folder, and list lays the RecyclerView out again before each read so its
 * children match the adapter.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import db.AudioRecordDao;
import db.DatabaseManager;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private AudioRecordDao dao;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
        SPUtils.setAgreePrivacyState(context);
        dao = new AudioRecordDao(DatabaseManager.getInstance(context).getWritableDatabase(), context);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private BackendServer.Device device() {
        // Keyed by the device id SPUtils keeps, the same id home sends with its requests.
        return backend.device(SPUtils.getDeviceId(context));
    }

    /**
     * Stores a record with a real file; type 1 is text to voice. The file goes to this test's own
     * record folder (VoiceConfig's paths keep the first test's folders), where FileProvider looks.
     */
    private void store(int type, String name, long timestamp, boolean keepOriginal) throws Exception {
        // Each audio file holds its own name's bytes, so the files differ. The original file is
        // created only when keepOriginal is true; with false the record's original path names a
        // missing file, which the edit test relies on. Only type 1 gets stored text, and the name
        // doubles as the hash field.
        File folder = new File(context.getExternalFilesDir(""), "saverecord");
        folder.mkdirs();
        File audio = new File(folder, name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(name.getBytes());
        }
        File original = new File(folder, name + "_old.wav");
        if (keepOriginal) {
            original.createNewFile();
        }
        dao.insertOrReplace(new RecordDbBean(0, type, name, type == 1 ? "文字" + name : "", "BV001_streaming", "00:03",
                name, audio.getPath(), original.getPath(), timestamp, 0));
    }

    private static RecyclerView list(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.voice_history_list);
        // Measuring and laying out at 1080×4000 makes the RecyclerView bind its rows as children.
        // It is called again after each change because adapter updates only reach getChildAt after
        // a new layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_voice_name)).getText().toString();
    }

    private static void tap(RecyclerView list, int row, int id) {
        TestSupport.click(list.getChildAt(row).findViewById(id));
    }

    @Test
    public void registersOnceAndReplaysTheEventsItMissed() {
        // With the backend down, the first start shows the network toast, stores no registration
        // and keeps the six event ids joined by "|" for later.
        backend.down = true;
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> "网络请求失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtils.getRegisterResult(context));
        assertEquals("10|20|30|40|50|60", SPUtils.getOmitFunneleventEventId(context));
        first.finish();

        // Once the backend is up, the next start registers, sends the six missed events and clears
        // the kept list. A third start sends six more events but leaves regTime unchanged, so
        // registration happens once.
        backend.down = false;
        Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> device().commonInfo != null && device().events.size() == 6);
        assertTrue(SPUtils.getRegisterResult(context));
        assertEquals("", SPUtils.getOmitFunneleventEventId(context));
        assertEquals("1", device().countIds);
        long registeredAt = device().regTime;

        Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> device().events.size() == 12);
        assertEquals(registeredAt, device().regTime);
    }

    @Test
    public void userInfoStoresTheUseCountAndOffersANonVipThePayPage() {
        // With audit state 1 and a backend use count of 3, home stores the total of 3, starts
        // PayMoneyActivity with type 4 for a non-VIP, and reports event 61.
        SPUtils.putAuditPermState(context, 1);
        device().useCount = 3;
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> SPUtils.getChangeAllVoiceTimes(context) == 3);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4, pay.getIntExtra("type", 0));
        TestSupport.waitFor(() -> device().events.contains("61"));
    }

    @Test
    public void historyListsPinnedFirstAndEachRowActs() throws Exception {
        MainActivity empty = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.voice_history_empty_layout).getVisibility());

        // Timestamps 100, 300 and 200 put the rows newest first as b, c, a, so a sits at row 2
        // until it is pinned.
        store(1, "a", 100, true);
        store(2, "b", 300, true);
        store(2, "c", 200, false);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(home);
        assertEquals(View.GONE, home.findViewById(R.id.voice_history_empty_layout).getVisibility());
        assertEquals("b", name(list, 0));

        // pin the oldest: it comes first; unpin it again
        tap(list, 2, R.id.tv_voice_put_top);
        list = list(home);
        assertEquals("a", name(list, 0));
        assertEquals("取消置顶", ((TextView) list.getChildAt(0).findViewById(R.id.tv_voice_put_top)).getText().toString());
        assertEquals("b", name(list, 1));
        assertEquals("c", name(list, 2));
        tap(list, 0, R.id.tv_voice_put_top);
        assertEquals("a", name(list(home), 2));
        tap(list(home), 2, R.id.tv_voice_put_top);
        list = list(home);

        // play and pause with the row's playing mark
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(list, 1, R.id.iv_voice_play_state);
        assertEquals(View.VISIBLE, list(home).getChildAt(1).findViewById(R.id.v_play_state).getVisibility());
        tap(list(home), 1, R.id.iv_voice_play_state);
        assertEquals(View.GONE, list(home).getChildAt(1).findViewById(R.id.v_play_state).getVisibility());
        // a file that is gone: a toast, and the row is not marked playing
        File gone = new File(context.getExternalFilesDir(""), "saverecord/c.mp3");
        // Deleting c's file and registering the exception makes its playback fail at
        // setDataSource.
        gone.delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new FileNotFoundException());
        tap(list(home), 2, R.id.iv_voice_play_state);
        assertEquals("播放失败，音频文件不存在或已损坏", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list(home).getChildAt(2).findViewById(R.id.v_play_state).getVisibility());

        // edit: text record, recorded one, and one whose original is gone
        list = list(home);
        // Row 0 is text record a and opens TextVoiceActivity. Row 1 is recorded b and opens
        // RecordVoiceActivity. Row 2 is c, whose original was never created, so it only toasts.
        tap(list, 0, R.id.tv_item_compile);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(TextVoiceActivity.class.getName(), edit.getComponent().getClassName());
        tap(list, 1, R.id.tv_item_compile);
        assertEquals(RecordVoiceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(list, 2, R.id.tv_item_compile);
        assertEquals("原录音文件已损坏", ShadowToast.getTextOfLatestToast());

        // share through the chooser with the FileProvider uri
        tap(list, 1, R.id.tv_item_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fentedex.jisbsq.fileprovider/records/saverecord/b.mp3", shared.toString());

        // use in WeChat: the finish page floats over the app
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(list, 1, R.id.tv_item_wxuse);
        assertNotNull(AcsParamUtil.floatingView);
        assertEquals("b", AcsParamUtil.floatingView.recordBean.getAudioname());
        AcsParamUtil.removeWindowPage(home);

        // delete one, then clear all, each behind its confirmation
        tap(list, 2, R.id.tv_item_del);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_public_sure));
        assertEquals(2, list(home).getAdapter().getItemCount());
        TestSupport.click(home.findViewById(R.id.tv_remove_history));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_public_sure));
        assertEquals(View.VISIBLE, home.findViewById(R.id.voice_history_empty_layout).getVisibility());
        assertEquals(0, ((List<?>) dao.queryTop(0)).size());
    }
}

/*
 * Exercises the floating finish page, a SuspensionView that MainActivity adds to the window
 * manager and keeps in AcsParamUtil.floatingView when a history row's use-in-WeChat button is
 * tapped. Each test resets static state, starts a local BackendServer and the SpeechStandIn speech
 * server, saves one record through openHomeWith and opens home. It then drives the panel by clicks
 * through the overlay and microphone permission flow, playback, voice conversion and its use
 * counting, re-recording in a StartRecordView window, and failure paths. Window contents are read
 * from the shadow window manager, so tests can assert that exactly one panel exists.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.Text2Audio;
import com.fentedex.jisbsq.utils.UserInfoManager;
import com.fentedex.jisbsq.view.StartRecordView;
import com.fentedex.jisbsq.view.SuspensionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.dialog.AudioRefuseDialog;
import app.dialog.SuspensionPermissionDialog;
import db.AudioRecordDao;
import db.DatabaseManager;
import standin.BackendServer;
import standin.SpeechStandIn;
import storage.VoiceConfig;

@RunWith(RobolectricTestRunner.class)
public class FloatingPageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private SpeechStandIn speech;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
        speech = SpeechStandIn.start();
        // Every data source reports a 1000 ms duration and no preparation delay, so MediaPlayer
        // can prepare and play in the shadow without decoding audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        speech.shutdown();
        backend.stop();
    }

    /**
     * Opens a dao on the shared database for each call, so reads see whatever the app wrote
     * through its own dao.
     */
    private AudioRecordDao dao() {
        return new AudioRecordDao(DatabaseManager.getInstance(context).getWritableDatabase(), context);
    }

    /** Saves a record whose audio (and original) the speech stand-in makes, then opens home. */
    private RecordDbBean openHomeWith(int type, String speaker) {
        // The temp folder may not exist after the reset, and the speech call writes its
        // synthesized file there. The same file serves as both the audio and the original path,
        // and its MD5 is stored with the record. Waiting for the user bean lets home finish its
        // first request before the test taps anything. The record is read back from the database
        // so the test holds the stored copy.
        new File(VoiceConfig.tempDir).mkdirs();
        String path = VoiceConfig.tempDir + "original.wav";
        Text2Audio.getWebSocketData("BV001_streaming", "你好", path);
        dao().insertOrReplace(new RecordDbBean(0, type, "我的录音", "你好", speaker, "00:02",
                CommonUtil.getMd5ByFile(path), path, path, 1L, 0));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> UserInfoManager.getInstance().getUserBean(home) != null);
        return (RecordDbBean) dao().queryTop(0).get(0);
    }

    /**
     * With one saved record, row 0 is always that record, so this taps its use-in-WeChat button.
     */
    private void useFirstRecord() {
        RecyclerView list = home.findViewById(R.id.voice_history_list);
        TestSupport.click(list.getChildAt(0).findViewById(R.id.tv_item_wxuse));
    }

    /**
     * Filters the window manager's attached views by class, so a test can count panels or
     * recorders and see that a replacement removed the old one.
     */
    private List<View> windows(Class<?> type) {
        WindowManager windowManager = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream().filter(type::isInstance).collect(Collectors.toList());
    }

    /**
     * Compares icons by the resource id the drawable came from, so each button state is checked by
     * which mipmap it shows.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * With overlay drawing and the microphone both allowed, use-in-WeChat goes straight to the
     * panel without dialogs.
     */
    private void allowAll() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void overlayAndMicrophonePermissionsLeadToOneFloatingPageAndWeChat() {
        ShadowSettings.setCanDrawOverlays(false);
        openHomeWith(1, "BV001_streaming");
        ShadowActivity shadowHome = shadowOf(home);

        // no overlay permission: the prompt, then the system page for 1001
        useFirstRecord();
        // Confirming the prompt starts the system overlay settings for a result with request code
        // 1001, which home handles on return.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuspensionPermissionDialog);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_public_sure));
        ShadowActivity.IntentForResult overlay = shadowHome.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1001, overlay.requestCode);

        // allowed on return: the microphone explanation and request 5001
        ShadowSettings.setCanDrawOverlays(true);
        // receiveResult delivers the result through onActivityResult, and idling runs the posted
        // work, which shows the microphone explanation and issues the runtime request 5001.
        shadowHome.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertTrue(PermissionUtil.getShowingPermissionDialog().isShowing());
        assertEquals(5001, shadowHome.getLastRequestedPermission().requestCode);

        // refused: the explanation closes, next time AudioRefuseDialog leads to the app's settings
        home.onRequestPermissionsResult(5001, PermissionUtil.AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        assertNull(PermissionUtil.getShowingPermissionDialog());
        assertTrue(SPUtils.getAudioPermissionState(home));
        useFirstRecord();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioRefuseDialog);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_public_sure));
        ShadowActivity.IntentForResult settings = shadowHome.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + home.getPackageName(), settings.intent.getDataString());
        assertEquals(5001, settings.requestCode);

        // granted there: the floating page, and a toast since WeChat is missing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowHome.receiveResult(settings.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(List.of(AcsParamUtil.floatingView), windows(SuspensionView.class));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // with WeChat: it opens, and the page is replaced, never doubled
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity under the WeChat package lets home's launch intent resolve, so
        // the tap starts it instead of showing the toast.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The first panel is kept so the test can show that another tap removes it and adds a new
        // one: still one window, but a different instance.
        SuspensionView first = AcsParamUtil.floatingView;
        useFirstRecord();
        assertEquals("com.tencent.mm", shadowHome.getNextStartedActivity().getComponent().getPackageName());
        assertEquals(List.of(AcsParamUtil.floatingView), windows(SuspensionView.class));
        assertNotEquals(first, AcsParamUtil.floatingView);
    }

    @Test
    public void textRecordPlaysConvertsThenSendsToPayTutorialAndHides() {
        allowAll();
        RecordDbBean record = openHomeWith(1, "BV001_streaming");
        useFirstRecord();
        SuspensionView page = AcsParamUtil.floatingView;
        ImageView button = page.findViewById(R.id.img_suspension_btn);

        // The first tap starts playback, shows the stop icon and counts one floating play in
        // SPUtils; the second tap stops it.
        TestSupport.click(button);
        assertEquals(R.mipmap.suspension_play_stop, icon(button));
        assertEquals(1, SPUtils.getFloatVoiceTimes(context));
        TestSupport.click(button);
        assertEquals(R.mipmap.suspension_play, icon(button));

        // another voice in the second list, then convert through the stand-in
        TestSupport.click(page.findViewById(R.id.tv_second));
        RecyclerView second = page.findViewById(R.id.rv_second);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rv_first).getVisibility());
        // Picking a voice other than the record's own turns the button into the convert icon.
        TestSupport.click(second.getChildAt(1));
        assertEquals(R.mipmap.suspension_convert, icon(button));
        TestSupport.click(button);
        // Conversion runs off the main thread, so the test waits until the panel's record points
        // at a new audio file. Here the second row of the second list gives BV056_streaming, the
        // new file exists, the button returns to play, and the backend records one use.
        TestSupport.waitFor(() -> !record.getAudiopath().equals(page.recordBean.getAudiopath()));
        assertEquals("BV056_streaming", page.recordBean.getAudiospeaker());
        assertTrue(new File(page.recordBean.getAudiopath()).exists());
        assertEquals(R.mipmap.suspension_play, icon(button));
        TestSupport.waitFor(() -> backend.device(CommonUtil.getDeviceId(context)).useCount == 1);

        // the free use is spent: a non-VIP user goes to the pay page
        TestSupport.click(page.findViewById(R.id.tv_first));
        // With the free use spent and the device not VIP, converting to yet another voice opens
        // PayMoneyActivity with type 3 instead of converting.
        TestSupport.click(((ViewGroup) page.findViewById(R.id.rv_first)).getChildAt(2));
        TestSupport.click(button);
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("type", 0));

        // The tutorial link starts OperationTutorialActivity. Hiding detaches the panel from the
        // window manager and clears the static reference.
        TestSupport.click(page.findViewById(R.id.tv_operation));
        assertEquals(OperationTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(page.findViewById(R.id.tv_hide_suspensionview));
        assertNull(AcsParamUtil.floatingView);
        assertTrue(windows(SuspensionView.class).isEmpty());
    }

    @Test
    public void recordedRecordConvertsFromItsOriginalAndVipKeepsConverting() throws Exception {
        allowAll();
        // The device is marked VIP on the backend before home opens, so the user info home fetches
        // already says VIP.
        backend.device(CommonUtil.getDeviceId(context)).isVip = 1;
        // Type 2 with an empty speaker is a recorded record, so conversion starts from its
        // original file.
        RecordDbBean record = openHomeWith(2, "");
        useFirstRecord();
        SuspensionView page = AcsParamUtil.floatingView;
        // The second row of the third list gives VC_BV051_streaming. The converted file starts
        // with a RIFF header and differs byte for byte from the original.
        TestSupport.click(page.findViewById(R.id.tv_thirdly));
        TestSupport.click(((ViewGroup) page.findViewById(R.id.rv_thirdly)).getChildAt(1));
        TestSupport.click(page.findViewById(R.id.img_suspension_btn));
        TestSupport.waitFor(() -> !record.getAudiopath().equals(page.recordBean.getAudiopath()));
        assertEquals("VC_BV051_streaming", page.recordBean.getAudiospeaker());
        byte[] changed = Files.readAllBytes(Paths.get(page.recordBean.getAudiopath()));
        assertEquals("RIFF", new String(changed, 0, 4));
        assertFalse(Arrays.equals(Files.readAllBytes(Paths.get(record.getAudiooldpath())), changed));

        // a member is not sent to the pay page once the free use is spent
        TestSupport.click(((ViewGroup) page.findViewById(R.id.rv_thirdly)).getChildAt(2));
        TestSupport.click(page.findViewById(R.id.img_suspension_btn));
        // The second conversion is waited on through the backend's use count; afterwards no pay
        // page was started and the local change count is 2.
        TestSupport.waitFor(() -> backend.device(CommonUtil.getDeviceId(context)).useCount == 2);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(2, SPUtils.getChangeVoiceTimes(context));
    }

    @Test
    public void againRecordMakesANewRecordOnANewFinishPage() throws Exception {
        allowAll();
        // Supplies input for the recorder so a real recording can be made.
        TestSupport.feedMicrophone();
        openHomeWith(2, "");
        useFirstRecord();
        // Record-again removes the panel and opens a recorder window in its place.
        TestSupport.click(AcsParamUtil.floatingView.findViewById(R.id.suspension_again_record));
        assertNull(AcsParamUtil.floatingView);
        assertTrue(windows(SuspensionView.class).isEmpty());
        StartRecordView recorder = (StartRecordView) windows(StartRecordView.class).get(0);

        // The first click starts recording, the sleep lets audio be captured, and the second click
        // stops it. The recorder window is then replaced by a new panel bound to the newly stored
        // record.
        TestSupport.click(recorder);
        Thread.sleep(300);
        TestSupport.click(recorder);
        TestSupport.waitFor(() -> AcsParamUtil.floatingView != null);
        assertTrue(windows(StartRecordView.class).isEmpty());
        assertEquals(List.of(AcsParamUtil.floatingView), windows(SuspensionView.class));
        RecordDbBean made = (RecordDbBean) dao().queryTop(0).get(0);
        // Two records exist now, and the newest one at the top is the recording just made, with
        // type 2 and the panel's id and audio path.
        assertEquals(2, dao().queryTop(0).size());
        assertEquals(2, made.getRecordtype());
        assertEquals(made.getId(), AcsParamUtil.floatingView.recordBean.getId());
        assertEquals(made.getAudiopath(), AcsParamUtil.floatingView.recordBean.getAudiopath());
        assertTrue(new File(made.getAudiopath()).length() > 44);
        // kept out of the temp folder, which the next start empties
        assertTrue(made.getAudiopath().startsWith(VoiceConfig.recordDir));

        // a recording left for another record's finish page stops ticking with its view
        TestSupport.click(AcsParamUtil.floatingView.findViewById(R.id.suspension_again_record));
        // A new recording is started and then abandoned by using the first record again. After 61
        // simulated seconds the panel is still the only window, so the abandoned recorder neither
        // comes back nor replaces it.
        TestSupport.click(windows(StartRecordView.class).get(0));
        useFirstRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(List.of(AcsParamUtil.floatingView), windows(SuspensionView.class));
    }

    @Test
    public void aRecordingStoppedByHandCountsTheNextOneFromZero() {
        TestSupport.feedMicrophone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Built on a plain Activity, with a listener that ignores results. The toggles start, stop
        // after 3 s and start again. One second later the time reads 00:01, not 00:04, so the
        // counter restarts from zero. release ends the last recording.
        StartRecordView view = new StartRecordView(Robolectric.setupActivity(Activity.class));
        StartRecordView.RecordResultListener ignore = (path, duration) -> { };
        view.toggleRecording(ignore);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.toggleRecording(ignore);
        view.toggleRecording(ignore);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", ((TextView) view.findViewById(R.id.tv_record_voice_time)).getText().toString());
        view.release();
    }

    @Test
    public void thePanelSurvivesAMissingMicrophoneAMissingFileAndAFailedConversion() throws Exception {
        allowAll();
        RecordDbBean record = openHomeWith(2, "");
        useFirstRecord();
        SuspensionView page = AcsParamUtil.floatingView;
        ImageView button = page.findViewById(R.id.img_suspension_btn);

        // without the microphone, record-again does nothing and the panel still plays
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the microphone denied, the panel stays the same instance and playback still
        // toggles.
        TestSupport.click(page.findViewById(R.id.suspension_again_record));
        assertEquals(page, AcsParamUtil.floatingView);
        TestSupport.click(button);
        assertEquals(R.mipmap.suspension_play_stop, icon(button));
        TestSupport.click(button);

        // a file that is gone: a toast, ready to play again
        ShadowMediaPlayer.addException(DataSource.toDataSource(record.getAudiopath()), new FileNotFoundException());
        // The registered exception makes setDataSource fail for this path, which yields the
        // failure toast and returns the button to play.
        TestSupport.click(button);
        assertEquals("播放失败，音频文件不存在或已损坏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.suspension_play, icon(button));

        // an original the speech service refuses: the toast, and the next tap tries again
        Files.write(Paths.get(record.getAudiooldpath()), "not audio".getBytes());
        TestSupport.click(page.findViewById(R.id.tv_thirdly));
        TestSupport.click(((ViewGroup) page.findViewById(R.id.rv_thirdly)).getChildAt(1));
        TestSupport.click(button);
        TestSupport.waitFor(() -> "转化失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the second wait prove that a new failure toast appeared, so the
        // button still accepted the retry.
        ShadowToast.reset();
        TestSupport.click(button);
        TestSupport.waitFor(() -> "转化失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.click(page.findViewById(R.id.tv_hide_suspensionview));
        assertNull(AcsParamUtil.floatingView);
    }

    @Test
    public void theFirstListTakesBackTheRecordsOwnVoice() {
        allowAll();
        RecordDbBean record = openHomeWith(1, "BV001_streaming");
        useFirstRecord();
        SuspensionView page = AcsParamUtil.floatingView;
        // After the third row of the first list, picking row 0 again restores the record's own
        // speaker, BV001_streaming, and converting still yields a new file.
        TestSupport.click(page.findViewById(R.id.tv_first));
        RecyclerView first = page.findViewById(R.id.rv_first);
        TestSupport.click(first.getChildAt(2));
        TestSupport.click(first.getChildAt(0));
        TestSupport.click(page.findViewById(R.id.img_suspension_btn));
        TestSupport.waitFor(() -> !record.getAudiopath().equals(page.recordBean.getAudiopath()));
        assertEquals("BV001_streaming", page.recordBean.getAudiospeaker());
    }
}

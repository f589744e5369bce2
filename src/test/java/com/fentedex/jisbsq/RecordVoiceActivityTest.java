package com.fentedex.jisbsq;

import static com.fentedex.jisbsq.TextVoiceActivityTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.jisbsq.bean.PhoneVoiceBean;
import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.Text2Audio;
import com.fentedex.jisbsq.utils.UserInfoManager;
import com.fentedex.jisbsq.view.SuspensionView;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.dialog.AudioRefuseDialog;
import app.dialog.MessageDialog2;
import app.dialog.RecordingDialog;
import db.AudioRecordDao;
import db.DatabaseManager;
import standin.BackendServer;
import standin.SpeechStandIn;
import storage.VoiceConfig;

@RunWith(RobolectricTestRunner.class)
public class RecordVoiceActivityTest {
    /**
     * The permission array handed to onRequestPermissionsResult when the test plays the user's
     * answer.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private BackendServer backend;
    private SpeechStandIn speech;

    @Before
    public void setUp() throws IOException {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
        speech = SpeechStandIn.start();
        // Every media source reports a 1000 ms duration and no preparation delay, so playback can
        // prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Gives the recorder real-time reads, so a take stopped after about 200 ms stays short.
        TestSupport.feedMicrophone();
        // Sets the record guide state before any activity starts, so every screen in these tests
        // opens with it already set.
        SPUtils.setRecordVoiceGuideState(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws IOException {
        // Shut down in the reverse order of starting.
        speech.shutdown();
        backend.stop();
    }

    /** Records a short take, then converts it; the first convert click only loads the user info. */
    private static void recordATakeAndConvert(RecordVoiceActivity activity) throws InterruptedException {
        TestSupport.click(activity.findViewById(R.id.btn_start_record));
        // The tone source delivers 20 ms per read, so about 200 ms gives the take roughly ten
        // reads of audio before it is stopped.
        Thread.sleep(200);
        TestSupport.click(((RecordingDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_end_record));
        TextView title = activity.findViewById(R.id.tv_record_title);
        // The title switching to the re-record label marks the take as finished.
        TestSupport.waitFor(() -> "重新录音".equals(title.getText().toString()));
        View convert = activity.findViewById(R.id.btn_record_change);
        TestSupport.click(convert);
        // The second click is made only once the user bean is cached, so it runs the conversion.
        TestSupport.waitFor(() -> UserInfoManager.getInstance().getUserBean(activity) != null);
        TestSupport.click(convert);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog2);
        answer("转换成功", R.id.tv_public_sure);
    }

    @Test
    public void recordConvertSaveReopenAndSend() throws InterruptedException {
        RecordVoiceActivity activity = Robolectric.setupActivity(RecordVoiceActivity.class);
        View record = activity.findViewById(R.id.btn_start_record);
        // refused once, the next click leads to the app settings
        TestSupport.click(record);
        assertNotNull(PermissionUtil.getShowingPermissionDialog());
        // The denial goes straight into onRequestPermissionsResult with request code 5002, in
        // place of a system prompt answer.
        activity.onRequestPermissionsResult(5002, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.click(record);
        // After one refusal a second click shows AudioRefuseDialog. Its sure button opens the app
        // details settings for a result with code 5001.
        TestSupport.click(((AudioRefuseDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_public_sure));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(5001, settings.requestCode);
        // Granted before the result comes back, so the activity finds the permission on its return
        // from settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        recordATakeAndConvert(activity);
        ImageView play = activity.findViewById(R.id.img_play_manager);
        TestSupport.click(play);
        // A click starts playback and the button's drawable switches to playback_start.
        assertEquals(R.mipmap.playback_start, shadowOf(play.getDrawable()).getCreatedFromResId());

        TestSupport.click(activity.findViewById(R.id.img_return));
        // Leaving with an unsaved conversion asks to save; agreeing saves, confirms and then
        // finishes the page.
        answer("音频文件还未保存，是否保存？", R.id.tv_public_sure);
        answer("文件保存成功", R.id.tv_public_sure);
        assertTrue(activity.isFinishing());
        AudioRecordDao dao = new AudioRecordDao(DatabaseManager.getInstance(activity).getWritableDatabase(), activity);
        // Queries type 2, where a save from this screen lands; exactly one row must exist.
        List<RecordDbBean> records = dao.queryByType(2);
        assertEquals(1, records.size());
        RecordDbBean saved = records.get(0);
        assertEquals("录音转换1", saved.getAudioname());
        assertEquals("VC_BV001_streaming", saved.getAudiospeaker());
        // Both the converted file and the original take lie under VoiceConfig.recordDir and exist
        // on disk.
        assertTrue(saved.getAudiopath().startsWith(VoiceConfig.recordDir) && new File(saved.getAudiopath()).exists());
        assertTrue(saved.getAudiooldpath().startsWith(VoiceConfig.recordDir) && new File(saved.getAudiooldpath()).exists());

        // reopened from home: send to WeChat, the free use is spent, leave without a prompt
        Intent open = new Intent(activity, RecordVoiceActivity.class).putExtra("mId", saved.getId());
        // The record id in the mId extra makes the page load that record, as the restored name
        // shows.
        RecordVoiceActivity reopened = Robolectric.buildActivity(RecordVoiceActivity.class, open).setup().get();
        assertEquals("录音转换1", ((EditText) reopened.findViewById(R.id.et_record_name)).getText().toString());
        // Overlay permission is granted so sending to WeChat can add the floating SuspensionView
        // to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.click(reopened.findViewById(R.id.tv_wx_record));
        assertTrue(((ShadowWindowManagerImpl) shadowOf(reopened.getWindowManager())).getViews().stream().anyMatch(v -> v instanceof SuspensionView));
        // The device is not VIP and the first take already converted, so convert now opens the pay
        // page with type 2 instead of converting.
        TestSupport.click(reopened.findViewById(R.id.btn_record_change));
        Intent pay = shadowOf(reopened).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("type", 0));
        Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.click(reopened.findViewById(R.id.img_return));
        assertTrue(reopened.isFinishing());
        // The latest dialog is unchanged, so leaving the already-saved record shows no save
        // prompt.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPhoneFileAfterAConversionIsWhatTheNextConversionAndSaveUse() throws InterruptedException {
        // The device is made VIP before launch, so conversions after the first are not sent to the
        // pay page.
        backend.device(CommonUtil.getDeviceId(RuntimeEnvironment.getApplication())).isVip = 1;
        // Granted up front, so recording starts without any permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        RecordVoiceActivity activity = Robolectric.setupActivity(RecordVoiceActivity.class);
        recordATakeAndConvert(activity);

        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "picked.wav");
        Text2Audio.getWebSocketData("BV001_streaming", "你好", picked.getPath());
        // Posting the PhoneVoiceBean hands the picked file to the activity's EventBus subscriber.
        EventBus.getDefault().post(new PhoneVoiceBean("picked", "00:01", "0.1M", picked.getPath(), true));
        Dialog first = ShadowDialog.getLatestDialog();
        TestSupport.click(activity.findViewById(R.id.btn_record_change));
        // The previous latest dialog is kept so the wait can tell the new conversion's result
        // dialog from the old one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof MessageDialog2);
        answer("转换成功", R.id.tv_public_sure);
        TestSupport.click(activity.findViewById(R.id.save_record_file));
        answer("文件保存成功", R.id.tv_public_sure);
        AudioRecordDao dao = new AudioRecordDao(DatabaseManager.getInstance(activity).getWritableDatabase(), activity);
        // The saved original path is the picked file, not the recorded take.
        assertEquals(picked.getPath(), ((RecordDbBean) dao.queryByType(2).get(0)).getAudiooldpath());
    }
}

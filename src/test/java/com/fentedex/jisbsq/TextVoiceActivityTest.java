/*
 * Robolectric tests that drive TextVoiceActivity through its views and dialogs. The first test
 * covers the first-visit guide, the speaker tabs, sample playback, input filtering and clearing.
 * The second covers conversion, playback, saving on leave, reopening a stored record by id,
 * sending, the paid path and a broken saved file. Each test starts the backend and the speech
 * service after resetting statics, and stops both afterwards. Dialog checks go through answer,
 * which reads only the dialog on top.
 */
package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;
import com.fentedex.jisbsq.view.SuspensionView;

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
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import app.dialog.MessageDialog2;
import db.AudioRecordDao;
import db.DatabaseManager;
import standin.BackendServer;
import standin.SpeechStandIn;
import storage.VoiceConfig;

@RunWith(RobolectricTestRunner.class)
public class TextVoiceActivityTest {
    private BackendServer backend;
    private SpeechStandIn speech;

    @Before
    public void setUp() throws IOException {
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
        speech = SpeechStandIn.start();
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // so one second of idling plays any clip to its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws IOException {
        speech.shutdown();
        backend.stop();
    }

    /** Clicks the latest dialog's button and checks its title first. */
    static void answer(String title, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the dialog on top is read, so calls must follow the order in which dialogs open: a
        // save prompt is answered first, then the success dialog it opens.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_public_title)).getText().toString());
        TestSupport.click(dialog.findViewById(button));
    }

    @Test
    public void guideTabsPreviewAndTextInput() {
        TextVoiceActivity activity = Robolectric.setupActivity(TextVoiceActivity.class);
        // the guide: four steps, then it is stored as seen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Each step is in turn the dialog on top, and clicking its layout opens the next one, so
        // comparing the texts one by one pins the order of the steps.
        String[] guides = {"在这里输入要转换的文字", "选择喜欢的音色，点击可试听", "点击转换，生成语音", "转换后可播放、保存或发到微信"};
        for (String guide : guides) {
            Dialog step = ShadowDialog.getLatestDialog();
            assertEquals(guide, ((TextView) step.findViewById(R.id.tv_tips)).getText().toString());
            TestSupport.click(step.findViewById(R.id.rl_dialog_layout));
        }
        // After the last step the stored guide state reads false; the other test sets that state
        // up front with setTextVoiceGuideState so no guide dialog gets in the way of answer.
        assertFalse(SPUtils.getTextVoiceGuideState(activity));

        TextView general = activity.findViewById(R.id.speaker_general);
        TextView video = activity.findViewById(R.id.speaker_video);
        TestSupport.click(video);
        assertEquals(0xFF6782FF, video.getCurrentTextColor());
        assertEquals(0xFF777777, general.getCurrentTextColor());
        RecyclerView list = activity.findViewById(R.id.rv_textvoice_list);
        // Measuring and laying the list out at 1080 × 1920 gives it bound rows, so getChildAt(0)
        // is the first speaker of the video tab.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("活泼女声", ((TextView) first.findViewById(R.id.tv_speaker_name)).getText().toString());

        // the first speaker's sample (assets/BV005_streaming.mp3) plays, then the row shows the audition text again
        TestSupport.click(first.findViewById(R.id.tv_audition));
        // The animation shows while the sample plays; the one-second idle matches the 1000 ms clip
        // length set in setUp, after which the audition text is back.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lottie_voice_animation).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_audition).getVisibility());

        EditText input = activity.findViewById(R.id.et_text_voice_content);
        TextView length = activity.findViewById(R.id.tv_text_voice_length);
        input.setText("你好\uD83D\uDE00呀");
        // The emoji's surrogate pair is filtered out, and the characters around it stay.
        assertEquals("你好呀", input.getText().toString());
        // 320 copies of one character overflow the limit: the field keeps 300, the counter reads
        // 300/300 and a toast is shown.
        input.setText(new String(new char[320]).replace('\0', '字'));
        assertEquals(300, input.length());
        assertEquals("300/300", length.getText().toString());
        assertEquals("超过字数限制啦", ShadowToast.getTextOfLatestToast());

        TestSupport.click(activity.findViewById(R.id.tv_text_voice_clean));
        answer("确定清空已输入的文字吗？", R.id.tv_public_sure);
        assertEquals("0/300", length.getText().toString());

        // seen once: the next visit has no guide
        Dialog last = ShadowDialog.getLatestDialog();
        Robolectric.setupActivity(TextVoiceActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is the same object before and after the second activity starts, so
        // that visit opened no dialog at all.
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void convertPlaySaveLeaveAndSend() {
        // Storing the guide state before the activity starts keeps the guide dialogs away, so
        // answer meets only conversion dialogs.
        SPUtils.setTextVoiceGuideState(RuntimeEnvironment.getApplication());
        TextVoiceActivity activity = Robolectric.setupActivity(TextVoiceActivity.class);
        View convert = activity.findViewById(R.id.tv_change_voice);
        // the first click only loads the user info
        TestSupport.click(convert);
        TestSupport.waitFor(() -> UserInfoManager.getInstance().getUserBean(activity) != null);
        TestSupport.click(convert);
        answer("请先输入要转换的文字", R.id.tv_public_sure);
        EditText input = activity.findViewById(R.id.et_text_voice_content);
        input.setText("你好");
        // With the English tab chosen, no speaker counts as selected, so conversion stops at the
        // voice prompt until the general tab is picked.
        TestSupport.click(activity.findViewById(R.id.speaker_english));
        TestSupport.click(convert);
        answer("请先选择音色", R.id.tv_public_sure);
        TestSupport.click(activity.findViewById(R.id.speaker_general));

        TestSupport.click(convert);
        // Conversion ends later, so waitFor polls until a MessageDialog2 is on top before answer
        // checks its title.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog2);
        answer("转换成功", R.id.tv_public_sure);
        // The label shows the clip's length; with every clip reported at 1000 ms, it reads 00:01.
        assertEquals("时长\n00:01", ((TextView) activity.findViewById(R.id.tv_voicefile_time)).getText().toString());
        ImageView play = activity.findViewById(R.id.img_play_manager);
        TestSupport.click(play);
        assertEquals(R.mipmap.playback_start, shadowOf(play.getDrawable()).getCreatedFromResId());

        // leaving unsaved asks; save stores a text record and closes
        TestSupport.click(activity.findViewById(R.id.img_return));
        // Two dialogs follow in order: first the save prompt, then the success dialog whose
        // confirmation ends the page.
        answer("音频文件还未保存，是否保存？", R.id.tv_public_sure);
        answer("文件保存成功", R.id.tv_public_sure);
        assertTrue(activity.isFinishing());
        // The DAO opens the app's database through DatabaseManager; type 1 holds text records, and
        // exactly one was stored, with the typed text and a numbered default name.
        AudioRecordDao dao = new AudioRecordDao(DatabaseManager.getInstance(activity).getWritableDatabase(), activity);
        List<RecordDbBean> records = dao.queryByType(1);
        assertEquals(1, records.size());
        RecordDbBean record = records.get(0);
        assertEquals("你好", record.getAudiotext());
        assertEquals("文字转换1", record.getAudioname());
        assertTrue(record.getAudiopath().startsWith(VoiceConfig.recordDir));
        assertTrue(new File(record.getAudiopath()).exists());

        // reopened from home: save, send to WeChat, and the free use is spent
        Intent open = new Intent(activity, TextVoiceActivity.class).putExtra("mId", record.getId());
        // Passing the stored record's id as mId reopens it, and the text field is refilled from
        // the record.
        TextVoiceActivity saved = Robolectric.buildActivity(TextVoiceActivity.class, open).setup().get();
        assertEquals("你好", ((EditText) saved.findViewById(R.id.et_text_voice_content)).getText().toString());
        TestSupport.click(saved.findViewById(R.id.tv_voice_save));
        answer("文件保存成功", R.id.tv_public_sure);
        // Overlay and microphone permissions are granted first. Sending then adds a SuspensionView
        // to the window and shows the toast for a missing WeChat app.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.click(saved.findViewById(R.id.tv_text_wx_record));
        assertTrue(((ShadowWindowManagerImpl) shadowOf(saved.getWindowManager())).getViews().stream().anyMatch(v -> v instanceof SuspensionView));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        TestSupport.click(saved.findViewById(R.id.tv_change_voice));
        // A further conversion now starts PayMoneyActivity with type 1 in its extras instead of
        // converting.
        Intent pay = shadowOf(saved).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("type", 0));
        Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.click(saved.findViewById(R.id.img_return));
        assertTrue(saved.isFinishing());
        // Since the record was just saved, leaving opens no dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());

        // a new name unsaved: don't save leaves the stored name
        TextVoiceActivity renamed = Robolectric.buildActivity(TextVoiceActivity.class, open).setup().get();
        ((EditText) renamed.findViewById(R.id.voice_name)).setText("问候");
        TestSupport.click(renamed.findViewById(R.id.img_return));
        answer("音频文件还未保存，是否保存？", R.id.tv_public_cancel);
        assertTrue(renamed.isFinishing());
        assertEquals("文字转换1", dao.queryById("" + record.getId()).getAudioname());

        // an unreadable saved file: the page opens with a toast and playback off
        ShadowMediaPlayer.addException(DataSource.toDataSource(dao.queryById("" + record.getId()).getAudiopath()), new IOException());
        TextVoiceActivity broken = Robolectric.buildActivity(TextVoiceActivity.class, open).setup().get();
        assertEquals("转化失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(broken.findViewById(R.id.img_play_manager).isClickable());
    }
}

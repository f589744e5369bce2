/*
 * Shows a floating panel for one cached recording: it plays the recording's audio, lets the user
 * pick a speaker from three collapsible lists, and converts the text or original audio to that
 * speaker. A single button is driven by playState. It plays or pauses in states 1 and 2, and in
 * state 3 it starts a worker thread that calls convertText or convertAudio. Success reaches the
 * main thread as a message to handler, which writes the new speaker, MD5 and path into recordBean.
 * Failure is posted back to reset the spinner and allow a retry. The hide and re-record buttons
 * release the player and remove the window through AcsParamUtil.
 */
package com.fentedex.jisbsq.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.OperationTutorialActivity;
import com.fentedex.jisbsq.PayMoneyActivity;
import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.Audio2Audio;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.FunnelEventUtils;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.Text2Audio;
import com.fentedex.jisbsq.utils.UserInfoManager;

import java.io.File;
import java.io.IOException;

import pub.devrel.easypermissions.EasyPermissions;

import adapter.SuspensionSpeakerAdapter;

import storage.VoiceConfig;

public class SuspensionView extends FrameLayout implements View.OnClickListener {
    private ImageView playButton;
    private TextView againRecordButton;//重新录制
    private TextView firstTab, secondTab, thirdTab;
    private RecyclerView firstList, secondList, thirdList;
    private SuspensionSpeakerAdapter firstAdapter, secondAdapter, thirdAdapter;
    private TextView operationButton;
    private TextView hideButton;

    private TextView durationText;//录音时长


    /**
     * Starts as the record's saved speaker. A different pick arms conversion, and it is written
     * into recordBean only after a successful conversion.
     */
    private String speaker;//选中的声音类型

    private Context context;

    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Non-null only while the spinner runs; the success handler and both failure paths cancel and
     * clear it.
     */
    ObjectAnimator rotateAnimator;

    private MediaPlayer player;
    /**
     * Transitions: 1 to 2 on play, and 2 to 1 on pause or completion. Picking a new speaker sets
     * 3. Tapping in 3 sets 4 and starts a worker thread, and the handler returns to 1, or to 3
     * when the conversion fails.
     */
    private int playState = 1;//1表示准备播放,2表示正在播放,3表示待转化,4表示正在转化

    /**
     * Read once from the record in the constructor; it chooses the tab labels and speaker
     * categories.
     */
    private int recordType = 1;//1表示文本转语音，否则为录音变声

    /**
     * Set on the worker thread just before message 1001 is sent, then read by handler on the main
     * thread.
     */
    private File convertedFile;

    /**
     * The success handler updates speaker, MD5 and path on this object in place, and playback
     * reads its audio path.
     */
    public RecordDbBean recordBean;//数据库中缓存的录音记录

    /**
     * Bound to the looper of the thread that builds the view. Any message is treated as a finished
     * conversion. The file is checked again, and the record is updated only if it exists. Either
     * way the panel returns to ready-to-play with the duration shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loadingLayout.setVisibility(GONE);
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            if (!convertedFile.exists()) {
                Toast.makeText(context, "变声失败,请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                recordBean.setAudiospeaker(speaker);
                recordBean.setAudiomd5(CommonUtil.getMd5ByFile(convertedFile.getAbsolutePath()));
                recordBean.setAudiopath(convertedFile.getAbsolutePath());
            }
            playState = 1;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
            durationText.setVisibility(VISIBLE);
            return false;
        }
    });

    /**
     * recordType must be set before initViews, which uses it for the tab labels and the initial
     * lists.
     */
    public SuspensionView(Context context, RecordDbBean recordBean) {
        super(context);
        this.recordBean = recordBean;
        recordType = recordBean.getRecordtype();
        initViews(context);
    }

    /**
     * All three adapters are refilled first, then the tabs act as an accordion. The chosen tab
     * flips between open and closed, and the other two are always closed and reset. For example,
     * index 2 while the second list is open closes it, leaving every list closed.
     */
    private void updateTabs(int selectedIndex) {
        // Update the adapters with speakers based on the current recordType
        firstAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory(recordType == 1 ? "通用场景" : "女声专区"));
        secondAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory(recordType == 1 ? "视频配音" : "男声专区"));
        thirdAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory(recordType == 1 ? "方言" : "特色专区"));

        if (selectedIndex == 1) {
            if (firstList.getVisibility() == VISIBLE) {
                firstTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                firstList.setVisibility(GONE);
                firstTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            } else {
                firstTab.setBackgroundColor(context.getResources().getColor(R.color.color_66FFFFFF));
                firstList.setVisibility(VISIBLE);
                firstTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_packup_small), null);
            }
            secondTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            thirdTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            secondTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            thirdTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            secondList.setVisibility(GONE);
            thirdList.setVisibility(GONE);
        } else if (selectedIndex == 2) {
            if (secondList.getVisibility() == VISIBLE) {
                secondTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                secondList.setVisibility(GONE);
                secondTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            } else {
                secondTab.setBackgroundColor(context.getResources().getColor(R.color.color_66FFFFFF));
                secondList.setVisibility(VISIBLE);
                secondTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_packup_small), null);
            }
            firstTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            thirdTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            firstTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            thirdTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            firstList.setVisibility(GONE);
            thirdList.setVisibility(GONE);
        } else if (selectedIndex == 3) {
            if (thirdList.getVisibility() == VISIBLE) {
                thirdTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                thirdList.setVisibility(GONE);
                thirdTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            } else {
                thirdTab.setBackgroundColor(context.getResources().getColor(R.color.color_66FFFFFF));
                thirdList.setVisibility(VISIBLE);
                thirdTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_packup_small), null);
            }
            firstTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            secondTab.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.suspension_unfold_small), null);
            firstTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            secondTab.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            firstList.setVisibility(GONE);
            secondList.setVisibility(GONE);
        }
    }


    private void initViews(Context context) {
        this.context = context;

        // One MediaPlayer is created per panel and reused for every play through reset(); the hide
        // and re-record buttons release it.
        player = new MediaPlayer();

        View view = LayoutInflater.from(context).inflate(R.layout.activity_test, this);
        playButton = view.findViewById(R.id.img_suspension_btn);
        playButton.setOnClickListener(this);
        againRecordButton = view.findViewById(R.id.suspension_again_record);
        againRecordButton.setOnClickListener(this);
        firstTab = view.findViewById(R.id.tv_first);
        firstList = view.findViewById(R.id.rv_first);
        secondTab = view.findViewById(R.id.tv_second);
        secondList = view.findViewById(R.id.rv_second);
        thirdTab = view.findViewById(R.id.tv_thirdly);
        thirdList = view.findViewById(R.id.rv_thirdly);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        firstTab.setText(recordType == 1 ? "通用场景" : "女声专区");
        secondTab.setText(recordType == 1 ? "视频配音" : "男声专区");
        thirdTab.setText(recordType == 1 ? "方言专区" : "特色专区");

        firstList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        firstAdapter = new SuspensionSpeakerAdapter(context, VoiceConfig.getSpeakersByCategory(recordType == 1 ? "通用场景" : "女声专区"));
        firstList.setAdapter(firstAdapter);
        secondList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        secondAdapter = new SuspensionSpeakerAdapter(context, VoiceConfig.getSpeakersByCategory(recordType == 1 ? "视频配音" : "男声专区"));
        secondList.setAdapter(secondAdapter);
        thirdList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The third list's category key is "方言", while its tab label reads "方言专区".
        thirdAdapter = new SuspensionSpeakerAdapter(context, VoiceConfig.getSpeakersByCategory(recordType == 1 ? "方言" : "特色专区"));
        thirdList.setAdapter(thirdAdapter);

        operationButton = view.findViewById(R.id.tv_operation);
        operationButton.setOnClickListener(this);
        hideButton = view.findViewById(R.id.tv_hide_suspensionview);
        hideButton.setOnClickListener(this);

        durationText = view.findViewById(R.id.tv_record_voice_time);
        // The duration label comes from the record's stored size text, trimmed.
        durationText.setText(recordBean.getAudiosize().toString().trim());
        speaker = recordBean.getAudiospeaker();
        loadingLayout = findViewById(R.id.rl_change_animator);
        loadingImage = findViewById(R.id.img_change_animator);

        // Each list reports its own pick. The three handlers behave the same way, so a pick in any
        // list arms conversion.
        firstAdapter.setOnSpeakerSelectedListener(voiceType -> onFirstListSelected(voiceType));
        secondAdapter.setOnSpeakerSelectedListener(voiceType -> onSecondListSelected(voiceType));
        thirdAdapter.setOnSpeakerSelectedListener(voiceType -> onThirdListSelected(voiceType));

        // Natural end of playback returns the button to play, matching the pause branch.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = 1;
                playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
            }
        });
    }


    /**
     * Picking the current speaker again changes nothing. A new one moves to state 3 and hides the
     * duration, which described the old audio.
     */
    private void onFirstListSelected(String selectedSpeaker) {
        if (!selectedSpeaker.equals(speaker)) {
            speaker = selectedSpeaker; // Update the speaker
            playState = 3;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_convert));
            durationText.setVisibility(GONE);
        }
    }

    /**
     * Same behaviour as onFirstListSelected, for the second list.
     */
    private void onSecondListSelected(String selectedSpeaker) {
        if (!selectedSpeaker.equals(speaker)) {
            speaker = selectedSpeaker; // Update the speaker
            playState = 3;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_convert));
            durationText.setVisibility(GONE);
        }
    }

    /**
     * Same behaviour as onFirstListSelected, for the third list.
     */
    private void onThirdListSelected(String selectedSpeaker) {
        if (!selectedSpeaker.equals(speaker)) {
            speaker = selectedSpeaker; // Update the speaker
            playState = 3;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_convert));
            durationText.setVisibility(GONE);
        }
    }


    /**
     * Runs on the main thread through handler.post. Setting state 3 again lets the next tap retry
     * with the same speaker.
     */
    private void onConvertFailed() {
        // Back to waiting for conversion, so the next tap tries again.
        playState = 3;
        loadingLayout.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        Toast.makeText(context, "转化失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a worker thread. The file name is the MD5 of text plus speaker. Converting the same
     * text with the same speaker again finds the file and skips Text2Audio, but the counters and
     * report still run. Success is judged only by the file existing after the call.
     */
    private void convertText() {
        String tempDir = VoiceConfig.tempDir;
        if (!new File(tempDir).exists()) {
            new File(tempDir).mkdirs();
        }
        String recordPath = tempDir + CommonUtil.getMd5ByText(recordBean.getAudiotext().toString() + speaker) + ".mp3";
        if (!new File(recordPath).exists()) {
            Text2Audio.getWebSocketData(speaker, recordBean.getAudiotext().toString(), recordPath);
        }
        if (!(new File(recordPath)).exists()) {
            handler.post(() -> onConvertFailed());
            return;
        }
        AcsParamUtil.reportChangeVoice(context);
        SPUtils.putChangeVoiceTimes(context);
        SPUtils.putChangeAllVoiceTimes(context);
        convertedFile = new File(recordPath);
        handler.sendEmptyMessage(1001);
    }

    private void onAudioConvertFailed() {
        // Back to waiting for conversion, so the next tap tries again.
        playState = 3;
        loadingLayout.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        Toast.makeText(context, "转化失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a worker thread and always starts from the record's original audio, not from an
     * earlier conversion. The output name includes the current time, so every conversion writes a
     * new file and none is reused. Like convertText, success means the output file exists after
     * the call.
     */
    private void convertAudio() {
        String audioTempPath = recordBean.getAudiooldpath();
        String changeAudioPath = VoiceConfig.tempDir + System.currentTimeMillis() + speaker + ".mp3";
        Audio2Audio.getWebSocketData(speaker, audioTempPath, changeAudioPath, 5);
        File audioFile = new File(changeAudioPath);
        if (!audioFile.exists()) {
            handler.post(() -> onAudioConvertFailed());
            return;
        }
        AcsParamUtil.reportChangeVoice(context);
        SPUtils.putChangeVoiceTimes(context);
        SPUtils.putChangeAllVoiceTimes(context);
        convertedFile = audioFile;
        handler.sendEmptyMessage(1001);
    }

    /**
     * One decelerating 360° turn per second, repeated until a success or failure path cancels it.
     */
    private void startRotation() {
        rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setInterpolator(new DecelerateInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }


    @Override
    public void onClick(View v) {
        // Opening or closing any tab puts the button back to play. If a speaker was just picked
        // (state 3), the pick is left unconverted. speaker still holds it, so choosing the same
        // entry again is ignored by the selection handlers.
        if (v.getId() == R.id.tv_first) {
            playState = 1;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
            durationText.setVisibility(VISIBLE);
            updateTabs(1);
        } else if (v.getId() == R.id.tv_second) {
            playState = 1;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
            durationText.setVisibility(VISIBLE);
            updateTabs(2);
        } else if (v.getId() == R.id.tv_thirdly) {
            playState = 1;
            playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
            durationText.setVisibility(VISIBLE);
            updateTabs(3);
        } else if (v.getId() == R.id.suspension_again_record) {
            // The record page is shown only if audio permission is already granted. The player is
            // released only then, just before leaving, since without it the panel stays.
            if (EasyPermissions.hasPermissions(context, PermissionUtil.AUDIO)) {
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                AcsParamUtil.removeWindowPage((Activity) context);
                AcsParamUtil.showStartRecordPage((Activity) context);
            }
        } else if (v.getId() == R.id.tv_operation) {
            Intent intent = new Intent(context, OperationTutorialActivity.class);
            context.startActivity(intent);
        } else if (v.getId() == R.id.tv_hide_suspensionview) {
            // Hiding stops and releases the player before the window is removed.
            player.stop();
            player.release();
            player = null;
            AcsParamUtil.removeWindowPage((Activity) context);
        } else if (v.getId() == R.id.img_suspension_btn) {
            // The counters and funnel events run only after a successful start. The use-frequency
            // event is sent while the stored count read back is below 6.
            if (playState == 1) {
                //准备播放
                playState = 2;
                playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play_stop));
                try {
                    // reset() lets the same player load a file again after an earlier play or
                    // pause. prepare() is synchronous. A missing or unreadable file toasts and
                    // leaves the panel ready to play.
                    player.reset();
                    player.setDataSource(recordBean.getAudiopath());
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    playState = 1;
                    playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
                    Toast.makeText(context, "播放失败，音频文件不存在或已损坏", Toast.LENGTH_SHORT).show();
                    return;
                }
                SPUtils.putFloatVoiceTimes(context);
                FunnelEventUtils.getInstance(context).reportEvent(FunnelEventUtils.user_wx_record, 3);
                if (SPUtils.getFloatVoiceTimes(context) < 6) {
                    FunnelEventUtils.getInstance(context).reportEvent(FunnelEventUtils.use_floating_frequency, SPUtils.getFloatVoiceTimes(context));
                }
            } else if (playState == 2) {
                //正在播放
                playState = 1;
                playButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_play));
                player.pause();
            } else if (playState == 3) {
                //转化
                if (SPUtils.getChangeAllVoiceTimes(context) > 1000) {
                    Toast.makeText(context, "转换次数已用完！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (UserInfoManager.getInstance().getUserBean(context).getIsVip() == 0) {
                    if (SPUtils.getChangeVoiceTimes(context) > 0) {
                        FunnelEventUtils.getInstance(context).reportEvent(FunnelEventUtils.floating_window_money, 2);
                        PayMoneyActivity.start(context, 3);
                        return;
                    }
                }
                // State 4 matches no branch, so taps are ignored until the handler or a failure
                // path changes the state. The worker is chosen from the record's own type.
                playState = 4;
                loadingLayout.setVisibility(VISIBLE);
                startRotation();
                if (recordBean.getRecordtype() == 1) {
                    new Thread(() -> convertText()).start();
                } else {
                    new Thread(() -> convertAudio()).start();
                }
            }
        }
    }

    /**
     * Only the record is replaced. Labels, lists, speaker and duration keep their values, while
     * later plays and conversions use the new record's path and type.
     */
    public void setRecordMessage(RecordDbBean recordBean) {
        this.recordBean = recordBean;
    }
}

/*
 * Turns typed text into an mp3 spoken by a chosen speaker voice, plays it back, and stores it as a
 * type-1 row through AudioRecordDao. initView binds the views and click targets. initData then
 * opens the database, prepares the MediaPlayer and speaker grid, and reloads an existing record
 * when the intent carries an "mId" extra. The convert button runs convertText on a worker thread,
 * which hands off to the main-thread handler to fill currentRecord, while refreshDuration prepares
 * the player for that file. saveRecord moves the file from the temporary folder into the record
 * folder and inserts or updates the row, and back navigation compares the stored row against the
 * current file and name to decide whether to prompt.
 */
package com.fentedex.jisbsq;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.bean.SpeakerBean;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.CommentManager;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.FunnelEventUtils;
import com.fentedex.jisbsq.utils.GuideUtils;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.Text2Audio;
import com.fentedex.jisbsq.utils.UserInfoManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adapter.SpeakerAdapter;
import storage.VoiceConfig;
import db.AudioRecordDao;
import db.DatabaseManager;
import app.dialog.LoadingDialog2;
import app.dialog.LoginDialog;
import app.dialog.MessageDialog2;
import filter.InputCharFilter;
import pub.devrel.easypermissions.EasyPermissions;

public class TextVoiceActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private ImageView backButton;
    private EditText nameInput;
    private EditText textInput;
    private RecyclerView speakerList;
    private TextView generalTab, videoTab, localismTab, englishTab, japanTab;
    private TextView cleanButton, lengthText;
    private TextView changeVoiceButton;   // 改音色
    private ImageView playButton;     //播放主按钮
    private LottieAnimationView voiceAnimation;     // 播放动画
    private View mediaLine;     //音乐无数据状态下得静止显示
    private TextView durationText;     //时长
    private TextView saveButton;     //保存到本地
    private TextView wxRecordButton;
    /**
     * Each dialog field is null when no dialog of that kind is open, because the dismiss listeners
     * below clear it.
     */
    private LoginDialog loginDialog;
    private MessageDialog2 actionDialog;

    private MediaPlayer mediaPlayer;
    /**
     * Set by convertText, by a reloaded record, or by saveRecord after the move. It is checked
     * with exists() before play, save and prompt decisions because it may name a file that was
     * never written.
     */
    private File audioFile;     //当前转化出的音频文件
    /**
     * Stays null until a first conversion or a reloaded record. An id of 0 means the row has not
     * been inserted yet, which saveRecord uses to choose between insert and update.
     */
    private RecordDbBean currentRecord;
    private SpeakerAdapter speakerAdapter;
    /**
     * The order must match the indexes passed to highlightTab, as filled in initView: 0
     * generalTab, 1 videoTab, 2 localismTab, 3 englishTab, 4 japanTab.
     */
    private List<TextView> tabViews = new ArrayList<>();
    private LoadingDialog2 loadingDialog;
    /**
     * Created in initData only when the writable database is obtained; every query in this class
     * goes through it.
     */
    private AudioRecordDao recordDao;

    private RelativeLayout bottomLayout;

    /**
     * Gives the tab at the given index color_6782FF and 16dp text and resets every other tab to
     * color_777777 at 14dp. An index outside 0..4 leaves all five unselected.
     */
    private void highlightTab(int selected) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == selected) {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_6782FF));
                tabViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_16));
            } else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.color_777777));
                tabViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_14));
            }
        }

    }

    //mediaPlayer完成后的监听
    private void onPlaybackComplete(MediaPlayer mp) {
        // Runs when the player reaches the end. It swaps the icon back to playback_stop and
        // freezes the animation, so the next play tap calls start() and plays again from the
        // beginning. It also reports one use to CommentManager.
        playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
        voiceAnimation.pauseAnimation();
        CommentManager.setUseFunctionNumber(this);

    }

    /**
     * Built during construction on the main thread, so messages and posts from the conversion
     * thread run on the UI thread, where dialogs and views may be touched. The message's what
     * value is never read; any message means a conversion finished with an existing file.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Order matters here: refreshDuration must run before the record is filled, because
            // the size field is cut from the duration text it writes.
            loadingDialog.dismiss();
            showActionDialog(8, null);
            refreshDuration();
            if (currentRecord == null) {
                currentRecord = new RecordDbBean();
            }
            currentRecord.setRecordtype(1);
            currentRecord.setAudiotext(textInput.getText().toString().trim());
            currentRecord.setAudiospeaker(speakerAdapter.getSelectedVoiceType());
            // Drops the three-character label prefix ("时长" plus the newline), so "时长\n01:15" is
            // stored as "01:15".
            currentRecord.setAudiosize(durationText.getText().toString().substring(3));
            // The MD5 of the file bytes is what back navigation and wxRecordButton compare to tell
            // whether this audio was already saved.
            currentRecord.setAudiomd5(CommonUtil.getMd5ByFile(audioFile.getAbsolutePath()));
            currentRecord.setAudiopath(audioFile.getAbsolutePath());
            return false;
        }
    });

    /**
     * Posted from the worker thread so the dialog work runs on the main thread.
     */
    private void onConvertError() {
        loadingDialog.dismiss();
        showActionDialog(9, null);
    }

    //文字转化音频
    private void convertText() {
        //首先判断web转化文件夹是否存在，没有要创建文件夹
        if (!new File(VoiceConfig.tempDir).exists()) {
            // Looks for an earlier result before going to the network. Both folders use the same
            // file name, the MD5 of the trimmed text followed by the voice type, so text "hi" with
            // voice "x" maps to md5("hix").mp3 in tempDir and in recordDir. This runs on the
            // worker thread started from onClick.
            new File(VoiceConfig.tempDir).mkdirs();
        }
        String tempPath = VoiceConfig.tempDir + CommonUtil.getMd5ByText(textInput.getText().toString().trim() + speakerAdapter.getSelectedVoiceType()) + ".mp3";
        //原有路径
        String filePath = VoiceConfig.recordDir + CommonUtil.getMd5ByText(textInput.getText().toString().trim() + speakerAdapter.getSelectedVoiceType()) + ".mp3";
        if (new File(tempPath).exists()) {
            audioFile = new File(tempPath);
        } else if (new File(filePath).exists()) {
            audioFile = new File(filePath);
        } else {
            // The result is written to tempPath. Existence is checked right after the call
            // returns, and a missing file is reported through onConvertError.
            Text2Audio.getWebSocketData(speakerAdapter.getSelectedVoiceType(), textInput.getText().toString().trim(), tempPath);
            audioFile = new File(tempPath);
        }
        if (!audioFile.exists()) {
            handler.post(this::onConvertError);
            return;
        }
        // The reports and counters run only once a file exists, cache hits included, so a failed
        // conversion is never counted.
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.text_change_voice, 1);

        AcsParamUtil.reportChangeVoice(this);

        // onClick reads these two counters back: the text counter gates non-VIP users and the
        // overall counter enforces the conversion cap.
        SPUtils.putChangeTextVoiceTimes(this);
        SPUtils.putChangeAllVoiceTimes(this);

        // Hands the finished conversion to the handler on the main thread; the handler ignores the
        // value 1001.
        handler.sendEmptyMessage(1001);

    }


    /**
     * Clearing the field lets showLoginDialog decide whether a new login dialog is needed.
     */
    private void onLoginDialogDismiss(DialogInterface dialog) {
        loginDialog = null;
    }

    private void onActionDialogDismiss(DialogInterface dialog) {
        actionDialog = null;
    }

    private void onLoadingDialogDismiss(DialogInterface dialog) {
        loadingDialog = null;
    }

    //显示对话框
    private void showActionDialog(int type, MessageDialog2.MessageDialogListener messageDialogListener) {
        (actionDialog = new MessageDialog2(this, type)).show();
        // Each call replaces actionDialog with a new dialog of the given type. The listener is
        // attached after show() and only when one is passed.
        if (messageDialogListener != null) {
            actionDialog.setListener(messageDialogListener);
        }
        actionDialog.setOnDismissListener(this::onActionDialogDismiss);

    }

    //展示转化loading
    private void showLoadingDialog() {
        (loadingDialog = new LoadingDialog2(this)).show();
        // The conversion handler and onConvertError dismiss this instance when a conversion ends.
        loadingDialog.setOnDismissListener(this::onLoadingDialogDismiss);
    }

    /**
     * Moves the converted file into recordDir under the same MD5 name and writes the row. With
     * isReturn the screen finishes when the saved dialog is confirmed; with showDialog false the
     * save is silent, as wxRecordButton uses it. currentRecord must already hold an audio path.
     */
    private void saveRecord(boolean isReturn, Boolean showDialog) {
        //web转移文件
        String audiopath = null;
        try {
            //首先判断保存文件夹是否存在，没有要创建文件夹
            if (!new File(VoiceConfig.recordDir).exists()) {
                new File(VoiceConfig.recordDir).mkdirs();
            }
            audiopath = VoiceConfig.recordDir + CommonUtil.getMd5ByText(textInput.getText().toString().trim() + speakerAdapter.getSelectedVoiceType()) + ".mp3";
            // When the target already exists, for example after a cache hit or a reload from
            // recordDir, nothing is moved and the row simply points at that file. Files.move needs
            // API 26, so older devices fall back to File.renameTo.
            if (!new File(audiopath).exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.move(Paths.get(currentRecord.getAudiopath()), Paths.get(audiopath));
                } else {
                    //移动文件
                    new File(currentRecord.getAudiopath()).renameTo(new File(audiopath));
                }
            }
        } catch (IOException e) {
            // An IO failure during the move becomes an unchecked exception, so no row is written.
            throw new RuntimeException(e);
        }
        if (!TextUtils.isEmpty(audiopath)) {
            audioFile = new File(audiopath);
            currentRecord.setAudiopath(audiopath);
        }
        // An empty name falls back to the hint set in initData, such as "文字转换3"; the back and
        // wxRecordButton checks apply the same fallback when comparing names.
        currentRecord.setAudioname(TextUtils.isEmpty(nameInput.getText().toString()) ? nameInput.getHint().toString() : nameInput.getText().toString());
        currentRecord.setTimestamp(System.currentTimeMillis());
        // After insertOrReplace, the new id is read back by querying on text and speaker and
        // taking the first row returned.
        if (currentRecord.getId() == 0) {
            recordDao.insertOrReplace(currentRecord);
            List<RecordDbBean> list = recordDao.queryBySpeech(currentRecord.getAudiotext(), currentRecord.getAudiospeaker());
            currentRecord.setId(list.get(0).getId());
        } else {
            RecordDbBean record = recordDao.queryById("" + currentRecord.getId());
            // When the stored row pointed at a different file, that old file is deleted so the
            // updated row leaves no orphan mp3 behind.
            if (record != null && !record.getAudiopath().equals(currentRecord.getAudiopath())) {
                if (new File(record.getAudiopath()).exists()) {
                    new File(record.getAudiopath()).delete();
                }
            }
            recordDao.updateById(currentRecord.getId(), currentRecord);
        }
        // showDialog is a boxed Boolean and is unboxed here.
        if (showDialog) {
            showActionDialog(5, new MessageDialog2.MessageDialogListener() {
                @Override
                public void onConfirm() {
                    if (isReturn) {
                        finish();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Resets the shared player and, when the file exists, prepares it synchronously so the
     * duration can be read and later play taps can start it. Otherwise the play button is disabled
     * and the static line replaces the animation. Called after each conversion and when a record
     * is reloaded.
     */
    private void refreshDuration() {
        try {
            mediaPlayer.reset();
            if (audioFile.exists()) {
                playButton.setClickable(true);
                voiceAnimation.setVisibility(View.VISIBLE);
                mediaLine.setVisibility(View.GONE);
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                mediaPlayer.prepare();
                // The duration is in milliseconds. 75500 ms gives minutes 75500/1000/60 = 1,
                // padded to "01", and seconds 75500%60000/1000 = 15, so the label reads "01:15".
                // Minutes of three or more digits are neither padded nor cut.
                int duration = mediaPlayer.getDuration();

                //设置时长格式,分钟和秒都是2个字符
                String min = String.valueOf(duration / 1000 / 60).length() == 1 ? "0" + duration / 1000 / 60 : String.valueOf(duration / 1000 / 60);
                String second = String.valueOf(duration % 60000 / 1000).length() == 1 ? "0" + duration % 60000 / 1000 : String.valueOf(duration % 60000 / 1000);

                durationText.setText("时长" + "\n" + min + ":" + second);
            } else {
                //首次进入隐藏播放动画主按钮
                playButton.setClickable(false);
                voiceAnimation.setVisibility(View.GONE);
                mediaLine.setVisibility(View.VISIBLE);
                durationText.setText("时长" + "\n00:00");
            }
        } catch (Exception e) {
            // An unreadable file (IOException) ends here too, and playback stays off.
            Toast.makeText(this, "转化失败,请稍后重试", Toast.LENGTH_SHORT).show();
            playButton.setClickable(false);
            voiceAnimation.setVisibility(View.GONE);
            mediaLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only one login dialog is shown at a time. On success the user info is reloaded and the
     * convert button is clicked again after 500 ms, so the conversion resumes without another tap.
     */
    private void showLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        loginDialog = new LoginDialog(this);
        loginDialog.show();
        loginDialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess() {
                UserInfoManager.getInstance().initUserInfo(TextVoiceActivity.this, null);
                changeVoiceButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeVoiceButton.performClick();
                    }
                }, 500);
            }

            @Override
            public void onLoginCancel() {
            }
        });

        loginDialog.setOnDismissListener(this::onLoginDialogDismiss);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_voice;
    }

    @Override
    protected void initData() {
        SQLiteDatabase db = DatabaseManager.getInstance(this).getWritableDatabase();
        if (db != null) {
            recordDao = new AudioRecordDao(db, VoiceApplication.getInstance());
        }
        // With no type-1 rows the hint ends in 1. Otherwise it is the id of the last row returned
        // plus one, so a last id of 7 gives "文字转换8".
        List<RecordDbBean> list = recordDao.queryByType(1);
        if (list.size() == 0) {
            nameInput.setHint("文字转换" + (list.size() + 1));
        } else {
            int maxid = list.get(list.size() - 1).getId();
            nameInput.setHint("文字转换" + (maxid + 1));
        }

        // One player serves the whole screen and is released in onDestroy.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);

        speakerList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        // The list starts on the general category, which matches tab index 0.
        speakerAdapter = new SpeakerAdapter(this, VoiceConfig.getSpeakersByCategory("通用场景"));
        speakerList.setAdapter(speakerAdapter);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the text at 300 characters. Deleting inside afterTextChanged fires this
                // watcher again, and that second pass sees exactly 300 and writes "300/300";
                // pasting 320 characters drops the last 20.
                if (s.length() > 300) {
                    s.delete(300, s.length());
                    Toast.makeText(TextVoiceActivity.this, "超过字数限制啦", Toast.LENGTH_SHORT).show();
                }
                lengthText.setText(s.length() + "/300");


            }
        });

        // A missing extra defaults to 0. When a row is found, the screen reloads its name, text,
        // speaker tab and audio.
        int mId = getIntent().getIntExtra("mId", 0);
        RecordDbBean dbBean = recordDao.queryById("" + mId);
        if (dbBean != null) {
            nameInput.setText(dbBean.getAudioname());
            textInput.setText(dbBean.getAudiotext());
            List<SpeakerBean> speakers = new ArrayList<>();
            // The speaker's category chooses the tab and list. If it matches none of the five,
            // speakers stays empty and the adapter keeps the general list.
            if (VoiceConfig.findSceneCategory(dbBean.getAudiospeaker()).equals("通用场景")) {
                highlightTab(0);
                speakers = VoiceConfig.getSpeakersByCategory("通用场景");
            } else if (VoiceConfig.findSceneCategory(dbBean.getAudiospeaker()).equals("视频配音")) {
                highlightTab(1);
                speakers = VoiceConfig.getSpeakersByCategory("视频配音");
            } else if (VoiceConfig.findSceneCategory(dbBean.getAudiospeaker()).equals("方言")) {
                highlightTab(2);
                speakers = VoiceConfig.getSpeakersByCategory("方言");
            } else if (VoiceConfig.findSceneCategory(dbBean.getAudiospeaker()).equals("英文专区")) {
                highlightTab(3);
                speakers = VoiceConfig.getSpeakersByCategory("英文专区");
            } else if (VoiceConfig.findSceneCategory(dbBean.getAudiospeaker()).equals("日文专区")) {
                highlightTab(4);
                speakers = VoiceConfig.getSpeakersByCategory("日文专区");
            }
            // Marks only the record's speaker as chosen and clears every other entry in the list.
            for (int i = 0; i < speakers.size(); i++) {
                if (speakers.get(i).getVoiceType().equals(dbBean.getAudiospeaker())) {
                    speakers.get(i).setChose(true);
                } else {
                    speakers.get(i).setChose(false);
                }
            }
            if (speakerAdapter != null && speakers.size() != 0) {
                speakerAdapter.setSpeakers(speakers);
            }

            //设置选中的音色，点击转化刷新
            audioFile = new File(dbBean.getAudiopath());
            currentRecord = dbBean;
            refreshDuration();
        }

        // The guide is shown 300 ms later, anchored on the text input, speaker list, convert
        // button and bottom bar.
        if (SPUtils.getTextVoiceGuideState(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideUtils.getInstance().showMaskHint1(TextVoiceActivity.this, 1, textInput, speakerList, changeVoiceButton, bottomLayout);
                }
            }, 300);
        }
    }


    @Override
    protected void initView() {
        setupStatusBar(true);
        backButton = findViewById(R.id.img_return);
        backButton.setOnClickListener(this);

        nameInput = findViewById(R.id.voice_name);

        textInput = findViewById(R.id.et_text_voice_content);
        // Input passes through InputCharFilter; the 300-character cap is enforced separately by
        // the watcher added in initData.
        textInput.setFilters(new InputFilter[]{new InputCharFilter()});
        speakerList = findViewById(R.id.rv_textvoice_list);

        generalTab = findViewById(R.id.speaker_general);
        videoTab = findViewById(R.id.speaker_video);
        localismTab = findViewById(R.id.speaker_localism);
        englishTab = findViewById(R.id.speaker_english);
        japanTab = findViewById(R.id.speaker_japan);
        tabViews.add(generalTab);
        tabViews.add(videoTab);
        tabViews.add(localismTab);
        tabViews.add(englishTab);
        tabViews.add(japanTab);
        generalTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        localismTab.setOnClickListener(this);
        englishTab.setOnClickListener(this);
        japanTab.setOnClickListener(this);

        cleanButton = findViewById(R.id.tv_text_voice_clean);
        lengthText = findViewById(R.id.tv_text_voice_length);
        cleanButton.setOnClickListener(this);

        changeVoiceButton = findViewById(R.id.tv_change_voice);
        changeVoiceButton.setOnClickListener(this);

        playButton = findViewById(R.id.img_play_manager);
        mediaLine = findViewById(R.id.media_line);
        voiceAnimation = findViewById(R.id.lottie_voice_animation);
        durationText = findViewById(R.id.tv_voicefile_time);
        playButton.setOnClickListener(this);

        saveButton = findViewById(R.id.tv_voice_save);
        saveButton.setOnClickListener(this);

        bottomLayout = findViewById(R.id.rl_bottom_yinse_layout);

        wxRecordButton = findViewById(R.id.tv_text_wx_record);
        wxRecordButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 5001 the finish page opens only once the audio permission is held, and for
        // 1001 only once drawing overlays is allowed. Both cases need a record.
        if (requestCode == 5001) {
            if (EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)) {
                if (currentRecord != null) {
                    AcsParamUtil.showRecordFinishPage(this, currentRecord, true);
                }
            }
        }
        if (requestCode == 1001) {
            if (Settings.canDrawOverlays(this)) {
                if (currentRecord != null) {
                    AcsParamUtil.showRecordFinishPage(this, currentRecord, true);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Closes any dialog PermissionUtil reports as showing before EasyPermissions dispatches to
        // onPermissionsGranted or onPermissionsDenied.
        if (PermissionUtil.getShowingPermissionDialog() != null) {
            PermissionUtil.getShowingPermissionDialog().dismiss();
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Every denial is recorded through SPUtils, whatever its request code.
        SPUtils.setAudioPermissionState(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 5001) {
            if (EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)) {
                if (currentRecord != null) {
                    AcsParamUtil.showRecordFinishPage(this, currentRecord, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Leaving is silent only when the first row for this text and speaker has the same file
        // MD5 and the same name as now. Otherwise dialog 6 offers to save and then finish, or to
        // leave without saving. With no audio or record the screen closes at once.
        if (v == backButton) {
            if (audioFile != null && currentRecord != null) {
                List<RecordDbBean> list = recordDao.queryBySpeech(currentRecord.getAudiotext(), currentRecord.getAudiospeaker());
                if (list.size() != 0 && list.get(0).getAudiomd5().equals(CommonUtil.getMd5ByFile(audioFile.getAbsolutePath())) && list.get(0).getAudioname().equals(TextUtils.isEmpty(nameInput.getText().toString()) ? nameInput.getHint().toString() : nameInput.getText().toString())) {
                    finish();
                } else {
                    showActionDialog(6, new MessageDialog2.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            saveRecord(true, true);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                }
            } else {
                finish();
            }
        } else if (v == generalTab) {
            if (speakerAdapter != null) {
                // Stops the speaker preview before swapping the list; every tab branch follows
                // this same order.
                speakerAdapter.stopPlayback();
            }
            highlightTab(0);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("通用场景"));
            }
        } else if (v == videoTab) {
            if (speakerAdapter != null) {
                speakerAdapter.stopPlayback();
            }
            highlightTab(1);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("视频配音"));
            }
        } else if (v == localismTab) {
            if (speakerAdapter != null) {
                speakerAdapter.stopPlayback();
            }
            highlightTab(2);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("方言"));
            }
        } else if (v == englishTab) {
            if (speakerAdapter != null) {
                speakerAdapter.stopPlayback();
            }
            highlightTab(3);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("英文专区"));
            }
        } else if (v == japanTab) {
            if (speakerAdapter != null) {
                speakerAdapter.stopPlayback();
            }
            highlightTab(4);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("日文专区"));
            }
        } else if (v == cleanButton) {
            // The tap proceeds only when isFastClick returns true. The same guard fronts the
            // clean, convert, play, save and wxRecordButton branches.
            if (!CommonUtil.isFastClick()) {
                return;
            }
            showActionDialog(15, new MessageDialog2.MessageDialogListener() {
                @Override
                public void onConfirm() {
                    // Clearing the text also fires the watcher, which resets the counter to
                    // "0/300".
                    textInput.setText("");
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == changeVoiceButton) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // These checks run in order and each failure returns: network, login on flagged
            // channels, user info, free-use limit, empty text, no speaker, active playback,
            // overall cap.
            if (CommonUtil.getNetWorkSt(this) == null) {   //判断网络情况
                Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (CommonUtil.isHuaweiChannel(this) && !SPUtils.getLoginState(this)) {
                showLoginDialog();
                return;
            }
            // When the user info is absent it is requested and this tap ends, so the user has to
            // tap again.
            if (UserInfoManager.getInstance().getUserBean(this) == null) {
                UserInfoManager.getInstance().initUserInfo(this, null);
                return;
            }
            //判断次数,vip无限制, 普通用户1次免费,普通用-没次数展示预付费页面
            if (UserInfoManager.getInstance().getUserBean(this).getIsVip() == 0) {
                // Non-VIP users convert only while the stored text count is 0. convertText records
                // each success through putChangeTextVoiceTimes, and any positive count sends the
                // user to the payment page.
                int lastNumber = SPUtils.getChangeTextVoiceTimes(this);
                if (lastNumber > 0) {
                    FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.text_change_voice, 2);
                    PayMoneyActivity.start(this, 1);
                    return;
                }
            }


            if (TextUtils.isEmpty(textInput.getText().toString().trim())) {
                showActionDialog(10, null);
                return;
            }
            if (TextUtils.isEmpty(speakerAdapter.getSelectedVoiceType())) {
                showActionDialog(11, null);
                return;
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Toast.makeText(this, "请结束试听，再开始转换！", Toast.LENGTH_SHORT).show();
                return;
            }
            //给一个转化总次数上限
            int changeAllTimes = SPUtils.getChangeAllVoiceTimes(this);
            // The cap blocks only once the stored total exceeds 1000; a total of exactly 1000
            // still converts.
            if (changeAllTimes > 1000) {
                Toast.makeText(this, "转换次数已用完！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (speakerAdapter != null) {
                speakerAdapter.stopPlayback();
            }
            if (mediaPlayer.isPlaying()) {
                voiceAnimation.pauseAnimation();
                //播放暂停中，点击转换暂停动画,点击播放屏幕暂停播放转换之后动画再刷新状态
                mediaPlayer.pause(); //音乐暂停
                playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
            }

            // The loading dialog must be shown before the worker thread starts, because the
            // handler and onConvertError dismiss it when the conversion ends.
            showLoadingDialog();
            //执行转化网络请求的线程
            new Thread(this::convertText).start();

        } else if (v == playButton) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Toggles playback. Starting needs no prepare here because refreshDuration already
            // prepared the player for audioFile, and the exists() check stops a tap from starting
            // when no file is there.
            if (mediaPlayer.isPlaying()) {
                voiceAnimation.pauseAnimation();
                mediaPlayer.pause(); //音乐暂停
                playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
            } else {
                if (audioFile != null && audioFile.exists()) {
                    mediaPlayer.start();
                    playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_start));   //播放按钮
                    voiceAnimation.playAnimation();//播放动画
                }
            }

        } else if (v == saveButton) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Saving needs a converted or reloaded file on disk; otherwise the user gets a hint
            // toast.
            if (audioFile == null || !audioFile.exists()) {
                Toast.makeText(TextVoiceActivity.this, "请先转化音色", Toast.LENGTH_SHORT).show();
            } else {
                saveRecord(false, true);
            }
        } else if (v == wxRecordButton) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Saves silently first when the stored row differs in file MD5 or name, so the finish
            // page receives a record with an id and its final path.
            if (audioFile != null && currentRecord != null) {
                List<RecordDbBean> list = recordDao.queryBySpeech(currentRecord.getAudiotext(), currentRecord.getAudiospeaker());
                if (list.size() == 0 || !list.get(0).getAudiomd5().equals(CommonUtil.getMd5ByFile(audioFile.getAbsolutePath())) || !list.get(0).getAudioname().equals(TextUtils.isEmpty(nameInput.getText().toString()) ? nameInput.getHint().toString() : nameInput.getText().toString())) {
                    saveRecord(false, false);
                }
            }
            // The two funnel events and the finish page need a record; without one the user gets a
            // hint toast.
            if (currentRecord != null) {
                FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.user_wx_record, 1);
                FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.floating_window_money, 1);
                AcsParamUtil.showRecordFinishPage(this, currentRecord, true);
            } else {
                Toast.makeText(this, "请先转化音色", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's preview player as well as this screen's player.
        if (speakerAdapter != null) {
            speakerAdapter.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the back button's save check, then returns false once it has
        // handled the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (audioFile != null && currentRecord != null) {
                List<RecordDbBean> list = recordDao.queryBySpeech(currentRecord.getAudiotext(), currentRecord.getAudiospeaker());
                if (list.size() != 0 && list.get(0).getAudiomd5().equals(CommonUtil.getMd5ByFile(audioFile.getAbsolutePath())) && list.get(0).getAudioname().equals(TextUtils.isEmpty(nameInput.getText().toString()) ? nameInput.getHint().toString() : nameInput.getText().toString())) {
                    finish();
                } else {
                    showActionDialog(6, new MessageDialog2.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            saveRecord(true, true);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                }
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在播放过程中， 点击的其他生命周期。要暂停播放
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            voiceAnimation.pauseAnimation();
            //播放暂停中，点击转换暂停动画,点击播放屏幕暂停播放转换之后动画再刷新状态
            mediaPlayer.pause(); //音乐暂停
            playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
        }

    }

}

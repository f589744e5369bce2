/*
 * Lets the user record audio or pick an audio file, choose a target voice from three speaker
 * categories, convert the audio on a worker thread, preview it with one shared MediaPlayer, and
 * save or share the result as a RecordDbBean row through AudioRecordDao. Three fields carry the
 * state: audioFile is what the player previews, currentRecord is the row being edited, and
 * fromExternalFile tells whether audioFile is still an unconverted source. Recording or an
 * incoming PhoneVoiceBean sets a new source. A successful conversion writes a temp mp3 and
 * messages the handler, which fills in the record. saveRecord then moves the files into the record
 * directory and inserts or updates the row. initData uses the views that initView looks up, so
 * those views must be bound first.
 */
package com.fentedex.jisbsq;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.bean.PhoneVoiceBean;
import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.bean.SpeakerBean;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.Audio2Audio;
import com.fentedex.jisbsq.utils.CommentManager;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.FunnelEventUtils;
import com.fentedex.jisbsq.utils.GuideUtils;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import adapter.SpeakerAdapter;
import app.dialog.AudioRefuseDialog;
import app.dialog.LoadingDialog2;
import app.dialog.LoginDialog;
import app.dialog.MessageDialog2;
import app.dialog.RecordingDialog;
import db.AudioRecordDao;
import db.DatabaseManager;
import storage.VoiceConfig;

/**
 * All clicks go through onClick, matched by view id or view identity. EasyPermissions reports
 * runtime permission results through the PermissionCallbacks methods.
 */
public class RecordVoiceActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private ImageView returnButton; //返回按钮
    private LinearLayout recordButton,//开始录音按钮
            managerLayout;//录音管理布局
    private TextView uploadButton, changeButton,titleText,wxButton ;
    private RecyclerView speakerList;
    private EditText nameEdit;
    private RelativeLayout bottomLayout;
    private RecordingDialog recordDialog;
    private MediaPlayer player;
    private LoginDialog loginDialog;
    private LoadingDialog2 loadingDialog;
    private MessageDialog2 confirmDialog;
    /**
     * Null until a conversion succeeds or initData loads a saved row. An id of 0 means the row has
     * not been inserted yet.
     */
    private RecordDbBean currentRecord;//当前录音
    private AudioRecordDao recordDao;
    /**
     * Replaced by a new recording, a picked file, a conversion output or a save target, and
     * previewed after each change.
     */
    private File audioFile = null;
    /**
     * Set to true by onRecordFinished and onReceiveMsg, and to false after a conversion or a save.
     * The conversion thread reads it to choose its source file.
     */
    private boolean fromExternalFile = false;//当前音频是否为尚未转换的原始文件
    private TextView saveButton;
    private TextView womanTab, manTab,featureTab;

    /**
     * Holds the tabs in the order initView adds them (woman, man, feature), so index 0, 1 and 2 in
     * selectSpeakerTab match that order.
     */
    private List<TextView> speakerTabs = new ArrayList<>();
    private AudioRefuseDialog permissionDialog;


    private SpeakerAdapter speakerAdapter;
    private LottieAnimationView voiceAnimation;//语音播放动画
    private View mediaLine;//无音频时显示的线条
    private ImageView playButton;
    private TextView durationText;







    /**
     * The handler is built on the thread that constructs the activity, so handleMessage runs
     * there. The conversion thread sends it an empty message only after the output file exists,
     * and the message's what value is not read. Runnables given to handler.post run without
     * reaching this callback.
     */
    private Handler handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            loadingDialog.dismiss();
            showConfirmDialog(8,null);
            // This must come before the size line below, because it reloads the player from the
            // new audioFile and rewrites durationText, which is read there.
            updatePlaybackView();
            // initData counts type-2 rows to build the default name hint.
            currentRecord.setRecordtype(2);
            currentRecord.setAudiotext("");
            currentRecord.setAudiospeaker(speakerAdapter.getSelectedVoiceType());
            // durationText holds "时长\n" plus mm:ss, and that prefix is three characters long. So
            // "时长\n01:05" becomes "01:05".
            currentRecord.setAudiosize(durationText.getText().toString().substring(3));
            // The md5 of the converted file is later used to find the inserted row's id and to
            // detect unsaved changes when leaving.
            currentRecord.setAudiomd5(CommonUtil.getMd5ByFile(audioFile.getAbsolutePath()));
            currentRecord.setAudiopath(audioFile.getAbsolutePath());
            return false;
        }
    });

    /**
     * Gives the tab at index a highlight color and 16dp text, and gives the other tabs grey 14dp
     * text. An index outside 0..2 leaves every tab unhighlighted.
     */
    private void selectSpeakerTab(int index) {
        for (int i = 0; i < speakerTabs.size(); i++) {
            if(i==index){
                speakerTabs.get(i).setTextColor(getResources().getColor(R.color.color_6782FF));
                speakerTabs.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_16));

            }else{
                speakerTabs.get(i).setTextColor(getResources().getColor(R.color.color_777777));
                speakerTabs.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_14));
            }
        }
    }

    /**
     * Resets the play icon and stops the animation when preview playback ends. The use is counted
     * through CommentManager only when the previewed file name ends in .mp3, as conversion outputs
     * and saved files here do.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
        voiceAnimation.pauseAnimation();
        if(audioFile!=null&&audioFile.getAbsolutePath()!=null&&audioFile.getAbsolutePath().endsWith(".mp3")){
            CommentManager.setUseFunctionNumber(this);
        }
    }

    private void showGuide() {
        GuideUtils.getInstance().showMaskHint1(this, 2, managerLayout, speakerList, changeButton, bottomLayout);
    }

    /**
     * This and the other clear methods are dismiss listeners that set the dialog field back to
     * null. showLoginDialog relies on this for its repeat check.
     */
    private void clearPermissionDialog(DialogInterface dialogInterface) {
        permissionDialog = null;
    }


    /**
     * Opens this app's system details page with request code 5001. onActivityResult handles code
     * 5001 when the user comes back.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent,5001);
    }


    private void clearLoadingDialog(DialogInterface dialogInterface) {
        loadingDialog = null;
    }

    private void clearLoginDialog(DialogInterface dialogInterface) {
        loginDialog = null;
    }

    private void clearConfirmDialog(DialogInterface dialogInterface) {
        confirmDialog = null;
    }

    /**
     * 录音结束
     */
    private void onRecordFinished(File file) {
        // A null file from the recording dialog is treated as a failure. Otherwise the file
        // becomes an unconverted source and the buttons switch to their "record again" state.
        // currentRecord is left as it was, but the next conversion still reads this file because
        // fromExternalFile is now true.
        if (file != null) {
            fromExternalFile = true;
            audioFile = file;
            updatePlaybackView();
            recordButton.setBackground(getResources().getDrawable(R.drawable.solid_round8_3bb370));
            titleText.setText(getResources().getString(R.string.record_voice_change_again_btn));
            uploadButton.setBackground(getResources().getDrawable(R.drawable.stroke_round8_6782ff));
            uploadButton.setText(getResources().getString(R.string.record_voice_change_start_upload_file));
            uploadButton.setTextColor(getResources().getColor(R.color.color_6782FF));
        } else {
            Toast.makeText(this, "录音失败,请您重新录音", Toast.LENGTH_SHORT).show();
        }
    }

    private void clearRecordDialog(DialogInterface dialogInterface) {
        recordDialog = null;
    }

    /**
     * Expects currentRecord to already have its audiopath and audiooldpath set, as the conversion
     * path does. closeActivity finishes the screen after the confirm dialog. isConfirmDialog is
     * unboxed, so it must not be null.
     */
    private void saveRecord(boolean closeActivity, Boolean isConfirmDialog) {
        String name = "";

        try {
            String workPath = VoiceConfig.recordDir;
            if (!new File(workPath).exists()) {
                new File(workPath).mkdirs();
            }

             // The target is the record directory plus the current millis and the selected voice
             // type, so "12345" with voice "x" becomes recordDir + "12345x.mp3". The move is
             // skipped if that file already exists.
             name = workPath + System.currentTimeMillis() + speakerAdapter.getSelectedVoiceType() + ".mp3";

            if (!new File(name).exists()) {
                // Files.move needs API 26 or higher. Older devices fall back to File.renameTo,
                // whose boolean result is not acted on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.move(Paths.get(currentRecord.getAudiopath()), Paths.get(name));
                } else {
                    boolean result = new File(currentRecord.getAudiopath()).renameTo(new File(name));
                    new StringBuilder().append("web文件转移").append(result);
                }
            }
            // The original source is moved along only while it sits in tempDir and not already in
            // recordDir. A source that was saved earlier, or a file picked from elsewhere, stays
            // where it is.
            if(!currentRecord.getAudiooldpath().contains(workPath)&&currentRecord.getAudiooldpath().contains(VoiceConfig.tempDir)){
                String oldPath=workPath + System.currentTimeMillis() + "_old.mp3";
                if (!new File(oldPath).exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.move(Paths.get(currentRecord.getAudiooldpath()), Paths.get(oldPath));
                    } else {
                        boolean result = new File(currentRecord.getAudiooldpath()).renameTo(new File(oldPath));
                        new StringBuilder().append("web文件转移").append(result);
                    }
                }
                if(!TextUtils.isEmpty(oldPath)){
                    currentRecord.setAudiooldpath(oldPath);
                }
            }
        } catch (IOException e) {
            // A failed move is rethrown as an unchecked exception, so none of the record updates
            // below run.
            throw new RuntimeException(e);
        }
        // name is only non-empty once the try block has built it. From here on, the record and the
        // preview point at the saved copy, and it no longer counts as an unconverted source.
        if (!TextUtils.isEmpty(name)) {
            fromExternalFile = false;
            audioFile = new File(name);
            currentRecord.setAudiopath(name);
        }
        // An empty name field falls back to the hint, for example "录音转换3" as initData set it.
        currentRecord.setAudioname(TextUtils.isEmpty(nameEdit.getText().toString()) ? nameEdit.getHint().toString() : nameEdit.getText().toString());

        currentRecord.setTimestamp(System.currentTimeMillis());
        if (currentRecord.getId() == 0) {
            recordDao.insertOrReplace(currentRecord);
            RecordDbBean recordDbBean = recordDao.queryByMd5(currentRecord.getAudiomd5());
            currentRecord.setId(recordDbBean.getId());//这里必须要给录音附ID
        } else {
            // For an existing row, the previously stored converted file is deleted when the new
            // path differs and the old file still exists. This stops replaced conversions from
            // piling up in the record directory.
            RecordDbBean history = recordDao.queryById(currentRecord.getId() + "");
            if (history != null) {
                if (!history.getAudiopath().equals(currentRecord.getAudiopath()) && new File(history.getAudiopath()).exists()) {
                    new File(history.getAudiopath()).delete();
                }
            }
            recordDao.updateById(currentRecord.getId(), currentRecord);

        }

        //分享时 需要isConfirmDialog 为false
        if (isConfirmDialog) {
            // Dialog type 5 follows a save. Its confirm closes the screen only when closeActivity
            // is true, which is what the back paths pass.
            showConfirmDialog(5, new MessageDialog2.MessageDialogListener() {
                @Override
                public void onConfirm() {
                    if (closeActivity) {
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
     * Resets the player and prepares it synchronously from audioFile, so audioFile must be
     * non-null. If the file is missing, playback is disabled and the duration shows 00:00.
     */
    private void updatePlaybackView() {
        try {
            player.reset();
            if (audioFile.exists()) {
                playButton.setClickable(true);
                voiceAnimation.setVisibility(View.VISIBLE);
                mediaLine.setVisibility(View.GONE);
                player.setDataSource(audioFile.getAbsolutePath());
                player.prepare();
                int duration = player.getDuration();
                String minutes;
                String seconds;
                // Example: a duration of 65000 ms gives 65000/60000 = 1, padded to "01", and
                // (65000%60000)/1000 = 5, padded to "05". The text becomes "时长\n01:05". Minutes
                // with two or more digits are not padded.
                if (String.valueOf(duration/60000).length()==1){
                    minutes="0"+duration/60000;
                }else {
                    minutes =String.valueOf(duration/60000);
                }
                if (String.valueOf((duration%60000)/1000).length()==1){
                    seconds="0"+(duration%60000)/1000;
                }else {
                    seconds=String.valueOf((duration%60000)/1000);
                }


                durationText.setText("时长\n" + minutes + ":" + seconds);
            } else {
                playButton.setClickable(false);
                voiceAnimation.setVisibility(View.GONE);
                mediaLine.setVisibility(View.VISIBLE);
                durationText.setText("时长\n" + "00:00");
            }
        } catch (IOException e) {
            // An IOException from setDataSource or prepare is only printed. The views already
            // switched to the playable state stay as they are.
            e.printStackTrace();
        }
    }

    /**
     * Used instead of the system prompt once a denial has been recorded. Confirming opens the app
     * settings page.
     */
    private void showPermissionDialog() {
        permissionDialog = new AudioRefuseDialog(this);
        permissionDialog.show();
        permissionDialog.setOnDismissListener(dialogInterface -> clearPermissionDialog(dialogInterface));
        permissionDialog.setConfirmListener(() -> openAppSettings());
    }


    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();
        loadingDialog.setOnDismissListener(dialogInterface -> clearLoadingDialog(dialogInterface));
    }

    /**
     * After a successful login, the user info is reloaded and changeButton is clicked again 500 ms
     * later, so the conversion checks run again.
     */
    private void showLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {//避免重复弹出
            return;
        }
        loginDialog = new LoginDialog(this);
        loginDialog.show();
        loginDialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginSuccess() {
                UserInfoManager.getInstance().initUserInfo(RecordVoiceActivity.this, null);
                changeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeButton.performClick();
                    }
                }, 500);
            }
        });
        loginDialog.setOnDismissListener(dialogInterface -> clearLoginDialog(dialogInterface));
    }

    /**
     * type picks the MessageDialog2 variant. In this activity, 5 follows a save, 6 asks about
     * unsaved work, 8 and 9 report conversion success and failure, 11 means no voice is selected
     * and 12 means there is no audio. The listener is optional.
     */
    private void showConfirmDialog(int type, MessageDialog2.MessageDialogListener messageDialogListener) {
        confirmDialog = new MessageDialog2(this, type);
        confirmDialog.show();
        if (messageDialogListener != null) {
            confirmDialog.setListener(messageDialogListener);
        }
        confirmDialog.setOnDismissListener(dialogInterface -> clearConfirmDialog(dialogInterface));

    }

    private void startRecording() {
        recordDialog = new RecordingDialog(this);
        recordDialog.show();
        // onRecordFinished treats a null file as a failed recording.
        recordDialog.setListener(file -> onRecordFinished(file));
        recordDialog.setOnDismissListener(dialogInterface -> clearRecordDialog(dialogInterface));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Stores the denial so the next record tap shows the settings dialog instead of asking
        // again.
        SPUtils.setAudioPermissionState(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // 5002 is the request code the record button uses, so a grant starts recording right away.
        if (requestCode == 5002 && EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)) {
            startRecording();
        }

        // For code 5001, a confirmed audio permission opens the finish page, but only when a
        // record exists.
        if (requestCode == 5001){
            if (EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)){
                if(currentRecord!=null){
                    AcsParamUtil.showRecordFinishPage(this,currentRecord,true);
                }
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_voice;
    }

    @Override
    protected void initData() {
        // Starts with the first category's speakers in a two-column vertical grid. initData may
        // swap this list for a saved record's category.
        speakerAdapter = new SpeakerAdapter(this, VoiceConfig.getSpeakersByCategory("女声专区"));
        speakerList.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
        speakerList.setAdapter(speakerAdapter);

        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> onPlaybackCompleted(mp));

        SQLiteDatabase  db = DatabaseManager.getInstance(this).getWritableDatabase();
        if (db != null) {
            recordDao = new AudioRecordDao(db, VoiceApplication.getInstance());
        }
        // The default name hint comes from type-2 rows. With none it is "录音转换1". Otherwise it is
        // the last row's id plus one, so a last id of 7 gives "录音转换8".
        List records=recordDao.queryByType(2);
        if (records.size() == 0) {
            nameEdit.setHint("录音转换" + (records.size()+1));
        } else {
            nameEdit.setHint("录音转换" + (((RecordDbBean)records.get(records.size()-1)).getId()+1));
        }

        // "mId" defaults to 0. When a row with that id exists, the screen reopens it with its
        // speaker, name and file.
        int recordId=getIntent().getIntExtra("mId",0);

        RecordDbBean recordDbBean=recordDao.queryById("" + recordId);
        if(recordDbBean!=null){
            List<SpeakerBean> speakerBeans=new ArrayList<>();
            // Selects the tab and list that match the saved speaker's category. A category that
            // matches none of the three leaves speakerBeans empty, so the adapter keeps its list.
            if(  VoiceConfig.findVoiceCategory(recordDbBean.getAudiospeaker()).equals("女声专区")){
                selectSpeakerTab(0);
                speakerBeans=VoiceConfig.getSpeakersByCategory("女声专区");
            }else if(VoiceConfig.findVoiceCategory(recordDbBean.getAudiospeaker()).equals("男声专区")){
                selectSpeakerTab(1);
                speakerBeans=VoiceConfig.getSpeakersByCategory("男声专区");
            }else if(VoiceConfig.findVoiceCategory(recordDbBean.getAudiospeaker()).equals("特色专区")){
                selectSpeakerTab(2);
                speakerBeans=VoiceConfig.getSpeakersByCategory("特色专区");
            }

            // Marks only the saved speaker as chosen, so the adapter shows it as selected.
            for (int i = 0; i < speakerBeans.size(); i++) {
                if(speakerBeans.get(i).getVoiceType().equals(recordDbBean.getAudiospeaker())){
                    speakerBeans.get(i).setChose(true);
                }else{
                    speakerBeans.get(i).setChose(false);
                }
            }
            if(speakerAdapter!=null&&speakerBeans.size()!=0){
                speakerAdapter.setSpeakers(speakerBeans);
            }

            nameEdit.setText(recordDbBean.getAudioname());
            audioFile=new File(recordDbBean.getAudiopath());
            // Taking over the loaded row keeps its non-zero id, so later saves update it instead
            // of inserting a new row.
            currentRecord=recordDbBean;
            updatePlaybackView();
        }

        if (SPUtils.getRecordVoiceGuideState(this)) {//是否需要显示引导
            // The guide is shown 200 ms after data setup, and only while SPUtils says it is still
            // needed.
            new Handler().postDelayed(() -> showGuide(), 200);
        }
    }


    @Override
    protected void initView() {
        setupStatusBar(true);
        // Registers for PhoneVoiceBean events, and onDestroy unregisters. The upload button is
        // hidden when the channel reported by CommonUtil is "huawei".
        EventBus.getDefault().register(this);

        returnButton = findViewById(R.id.img_return);

        nameEdit = findViewById(R.id.et_record_name);
        recordButton = findViewById(R.id.btn_start_record);
        uploadButton = findViewById(R.id.btn_start_upload_file);
        if(CommonUtil.getUmChannel(this).equals("huawei")){
            uploadButton.setVisibility(View.GONE);
        }
        titleText=findViewById(R.id.tv_record_title);
        returnButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        womanTab=findViewById(R.id.speaker_woman);
        manTab=findViewById(R.id.speaker_man);
        featureTab=findViewById(R.id.speaker_feature);
        // The order of these additions fixes the tab indexes that selectSpeakerTab and initData
        // use.
        speakerTabs.add(womanTab);
        speakerTabs.add(manTab);
        speakerTabs.add(featureTab);
        womanTab.setOnClickListener(this);
        manTab.setOnClickListener(this);
        featureTab.setOnClickListener(this);

        speakerList = findViewById(R.id.rv_recordvoice_list);

        playButton = findViewById(R.id.img_play_manager);
        mediaLine=findViewById(R.id.media_line);
        voiceAnimation=findViewById(R.id.lottie_voice_animation);
        durationText = findViewById(R.id.tv_voicefile_time);
        playButton.setOnClickListener(this);
        changeButton = findViewById(R.id.btn_record_change);
        changeButton.setOnClickListener(this);
        managerLayout = findViewById(R.id.ll_record_manager);
        bottomLayout = findViewById(R.id.rl_bottom_yinse_layout);
        saveButton = findViewById(R.id.save_record_file);
        saveButton.setOnClickListener(this);
        wxButton = findViewById(R.id.tv_wx_record);
        wxButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results from settings screens arrive here rather than through EasyPermissions, so each
        // code's permission is checked again here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5002 && EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)) {
            startRecording();
        }

        if (requestCode == 5001){
            if (EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)){
                if(currentRecord!=null){
                    AcsParamUtil.showRecordFinishPage(this,currentRecord,true);
                }
            }
        }

        // Code 1001 opens the finish page once the overlay permission (Settings.canDrawOverlays)
        // is granted and a record exists.
        if (requestCode == 1001){
            if (Settings.canDrawOverlays(this)){
                if(currentRecord!=null){
                    AcsParamUtil.showRecordFinishPage(this,currentRecord,true);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The on-screen back button follows the same rules as the back key in onKeyDown. A record
        // not yet inserted prompts with dialog 6, whose confirm saves and closes and whose cancel
        // just closes. A stored record closes directly when its md5 and name match the database
        // row; otherwise it prompts the same way.
        if (view.getId() == R.id.img_return) {
            if(audioFile!=null&&currentRecord!=null){
                if(currentRecord.getId()==0){
                    showConfirmDialog(6, new MessageDialog2.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            saveRecord(true, true);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                }else{
                    if(currentRecord.getId()!=0){
                        RecordDbBean history = recordDao.queryById(currentRecord.getId() + "");
                        if(history.getAudiomd5().equals(currentRecord.getAudiomd5())&&history.getAudioname().equals(currentRecord.getAudioname())){
                            finish();
                        }else{
                            showConfirmDialog(6, new MessageDialog2.MessageDialogListener() {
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
                    }else{
                        finish();
                    }
                }
            }else{
                finish();
            }

        } else if (view.getId() == R.id.btn_start_record) {
            // Clicks that CommonUtil.isFastClick rejects by returning false are dropped. Every
            // button below uses the same guard.
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Recording is refused while a preview is playing, because the preview uses the shared
            // player.
            if (player != null && player.isPlaying()) {
                Toast.makeText(this, "请结束试听，再开始录音！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)) {
                startRecording();
            } else {
                // With a recorded denial, the settings dialog is shown. Otherwise PermissionUtil's
                // explanation dialog is shown and EasyPermissions requests the permission with
                // code 5002.
                if (SPUtils.getAudioPermissionState(this)) {
                    showPermissionDialog();
                } else {
                    PermissionUtil.showPermissionDialog(this, 5002).show();
                    EasyPermissions.requestPermissions(this, "提供语音相关的功能或服务", 5002, PermissionUtil.AUDIO);
                }
            }
        }else if (view.getId() == R.id.btn_start_upload_file) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            if (player != null && player.isPlaying()) {
                Toast.makeText(this, "请结束试听，再选择录音文件！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Opens the file chooser without waiting for a result, so nothing here reads a result
            // from it.
            Intent ftIntent = new Intent(RecordVoiceActivity.this, ChoseVoiceActivity.class);
            startActivity(ftIntent);
        } else if (view.getId() == R.id.speaker_woman) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Each tab loads its category's speakers into the adapter and highlights its own
            // index.
            selectSpeakerTab(0);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("女声专区"));
            }
        }else if (view.getId() == R.id.speaker_man) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            selectSpeakerTab(1);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("男声专区"));
            }
        }else if (view.getId() == R.id.speaker_feature) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            selectSpeakerTab(2);
            if (speakerAdapter != null) {
                speakerAdapter.setSpeakers(VoiceConfig.getSpeakersByCategory("特色专区"));
            }
        } else if (view == playButton) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Toggles the preview. Starting requires an existing audioFile, and the icon and
            // animation follow the player's state.
            if (player.isPlaying()) {
                voiceAnimation.pauseAnimation();
                player.pause();
                playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
            } else {
                if ((audioFile != null) && audioFile.exists()) {
                    player.start();
                    playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_start));
                    voiceAnimation.playAnimation();
                }
            }

        } else if (view == changeButton) { //开始音色转化

            if (!CommonUtil.isFastClick()) {
                return;
            }

            // The conversion checks run in this order: network, login on the Huawei channel,
            // loaded user info, non-VIP quota, audio present, voice selected, no preview playing,
            // and total count. Each failed check stops the click.
            if (CommonUtil.getNetWorkSt(this) == null) {
                Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (CommonUtil.isHuaweiChannel(this)) {
                if (!SPUtils.getLoginState(this)) {
                    showLoginDialog();
                    return;
                }
            }

            if (UserInfoManager.getInstance().getUserBean(this) == null) {
                UserInfoManager.getInstance().initUserInfo(this, null);
                // The user info is only requested here, so the user must tap again once it has
                // loaded.
                return;
            }

            // A non-VIP user is sent to the payment page once the stored conversion count is above
            // zero. That count is updated after each successful conversion below.
            if (UserInfoManager.getInstance().getUserBean(this).getIsVip() == 0&&SPUtils.getChangeVoiceTimes(this)>0) {
                FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.round_change_voice,2);
                PayMoneyActivity.start(this,2);
                return;
            }
            if (audioFile == null) {
                showConfirmDialog(12, null);
                return;
            }

            if (TextUtils.isEmpty(speakerAdapter.getSelectedVoiceType())) {
                showConfirmDialog(11, null);
                return;
            }
            if (player != null && player.isPlaying()) {
                Toast.makeText(this, "请结束试听，再开始转换！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(SPUtils.getChangeAllVoiceTimes(this)>1000){
                Toast.makeText(this, "转换次数已用完！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (speakerAdapter != null) {
                // Stops any speaker sample the adapter is playing before the conversion starts.
                speakerAdapter.stopPlayback();
            }
            showLoadingDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String audio = "";
                    if (currentRecord != null) {
                        if (fromExternalFile) {
                            audio = audioFile.getAbsolutePath();
                        } else {
                            audio = currentRecord.getAudiooldpath();//audiooldPath一直是要转化的原始文件路径，audiopath是转化后文件路径
                        }
                    } else {
                        audio = audioFile.getAbsolutePath();
                    }
                    // The output goes to tempDir as millis plus voice type plus ".mp3". saveRecord
                    // later moves it into the record directory.
                    String workPath = VoiceConfig.tempDir;
                    if (!new File(workPath).exists()) {
                        new File(workPath).mkdirs();
                    }
                    String name = workPath + System.currentTimeMillis() + speakerAdapter.getSelectedVoiceType() + ".mp3";
                    new StringBuilder().append("音色转换开始").append(name);
                    // Success is judged only by whether the output file exists after this call
                    // returns.
                    Audio2Audio.getWebSocketData(speakerAdapter.getSelectedVoiceType(), audio, name,5);

                    if (!new File(name).exists()) {
                        // Posted as a Runnable, so handleMessage does not run. It only dismisses
                        // the loading dialog and shows dialog 9.
                        handler.post(()->showFailure());
                        return;
                    }
                    // These events are reported and the counters updated only after a successful
                    // conversion. The non-VIP check above reads those counters.
                    FunnelEventUtils.getInstance(RecordVoiceActivity.this).reportEvent(FunnelEventUtils.round_change_voice,1);
                    AcsParamUtil.reportChangeVoice(RecordVoiceActivity.this);
                    SPUtils.putChangeVoiceTimes(RecordVoiceActivity.this);
                    SPUtils.putChangeAllVoiceTimes(RecordVoiceActivity.this);
                    // The converted source becomes the record's original, also after a new
                    // recording or file, so later conversions and saves read from that file.
                    if (currentRecord == null) {
                        currentRecord = new RecordDbBean();
                    }
                    currentRecord.setAudiooldpath(audio);
                    fromExternalFile = false;
                    audioFile = new File(name);
                    // Hands off to the handler, which finishes the UI and fills in the rest of the
                    // record's fields on the handler's thread.
                    handler.sendEmptyMessage(1001);
                }

                private void showFailure() {
                    loadingDialog.dismiss();
                    showConfirmDialog(9, null);
                }

            }).start();

        } else if (view == saveButton) {

            if (!CommonUtil.isFastClick()) {
                return;
            }

            // A record exists only after a conversion or when initData loaded one, so save needs
            // one of those first.
            if (currentRecord == null) {
                Toast.makeText(this, "请先录音或者选择音频文件", Toast.LENGTH_SHORT).show();
                return;
            }
            saveRecord(false, true);
        } else if (view == wxButton) {
            if (!CommonUtil.isFastClick()) {
                return;
            }
            // Before sharing, a new or changed record is saved without dialogs (isConfirmDialog
            // false). The empty branch below covers the unchanged case, where nothing is saved.
            if(audioFile!=null&&currentRecord!=null){
                if(currentRecord.getId()==0){
                    saveRecord(false,false);
                }else{
                    if(currentRecord.getId()!=0){
                        RecordDbBean history = recordDao.queryById(currentRecord.getId() + "");
                        if(history.getAudiomd5().equals(currentRecord.getAudiomd5())&&history.getAudioname().equals(currentRecord.getAudioname())){

                        }else{
                            saveRecord(false,false);
                        }
                    }
                }
            }
            // The finish page gets the current record, which the save above has just stored if it
            // was new or changed.
            if(currentRecord!=null){
               //分享录音
                FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.user_wx_record,1);
                FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.floating_window_money,1);
                AcsParamUtil.showRecordFinishPage(this,currentRecord,true);
            }else{
                Toast.makeText(this, "请先转化音色", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView. The player is released and set to null, and
        // onPause checks for null before using it.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies the same unsaved-work rules as the on-screen back button. The event is reported
        // as unhandled after the dialog or finish, and super.onKeyDown is not called for it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(audioFile!=null&&currentRecord!=null){
                if(currentRecord.getId()==0){
                    showConfirmDialog(6, new MessageDialog2.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            saveRecord(true, true);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                }else{
                    if(currentRecord.getId()!=0){
                        RecordDbBean history = recordDao.queryById(currentRecord.getId() + "");
                        if(history.getAudiomd5().equals(currentRecord.getAudiomd5())&&history.getAudioname().equals(currentRecord.getAudioname())){
                            finish();
                        }else{
                            showConfirmDialog(6, new MessageDialog2.MessageDialogListener() {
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
                    }else{
                        finish();
                    }
                }
            }else{
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview when the screen leaves the foreground and resets the icon to match.
        if (player != null && player.isPlaying()) {
            voiceAnimation.pauseAnimation();
            player.pause();
            playButton.setImageDrawable(getResources().getDrawable(R.mipmap.playback_stop));
        }
    }


    /**
     * The event is sticky, so the most recent one is also delivered when initView registers. It
     * runs on the posting thread, and the file it carries becomes an unconverted source with the
     * "upload again" button styles.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING, sticky = true)
    public void onReceiveMsg(PhoneVoiceBean msgBean) {
        fromExternalFile = true;
        audioFile = new File(msgBean.getVoicePath());
        updatePlaybackView();
        recordButton.setBackground(getResources().getDrawable(R.drawable.solid_round8_6782ff));
        titleText.setText(getResources().getString(R.string.record_voice_change_start_btn));
        uploadButton.setBackground(getResources().getDrawable(R.drawable.solid_round8_3bb370));
        uploadButton.setText(getResources().getString(R.string.record_voice_change_start_again_upload_file));
        uploadButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Closes PermissionUtil's explanation dialog first, then lets EasyPermissions dispatch to
        // onPermissionsGranted or onPermissionsDenied.
        if (PermissionUtil.getShowingPermissionDialog() != null) {
            PermissionUtil.getShowingPermissionDialog().dismiss();
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

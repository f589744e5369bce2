/*
 * Records microphone audio to a WAV file while showing the elapsed time, then hands the file to an
 * OnRecordingListener. initData sets up the shared RecordManager, registers its listeners, starts
 * recording and schedules a one-second tick on mHandler. Each tick raises record_time and
 * schedules the next one until 60 seconds, when the recorder is stopped. The end button also stops
 * it. When the recorder then reports a result or an error with isClosePage set, the listener is
 * told and the dialog dismisses. "Record again" stops the recorder, drops pending ticks and
 * restarts one second later through RESTART_RECORD.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.VoiceApplication;
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.httprequest.retrofit.Constant;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.StatusBarPublicUtil;
import com.myvc.recordlibrary.recorderlib.RecordManager;
import com.myvc.recordlibrary.recorderlib.recorder.RecordConfig;
import com.myvc.recordlibrary.recorderlib.recorder.RecordHelper;
import com.myvc.recordlibrary.recorderlib.recorder.listener.RecordFftDataListener;
import com.myvc.recordlibrary.recorderlib.recorder.listener.RecordResultListener;
import com.myvc.recordlibrary.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.myvc.recordlibrary.recorderlib.recorder.listener.RecordStateListener;
import com.myvc.recordlibrary.recorderlib.utils.Logger;

import java.io.File;

/**
 * 录音弹窗
 */
public class RecordingDialog extends BaseDialog implements View.OnClickListener {

    private final static String TAG = "RecordingDialog";

    private OnRecordingListener onRecordingListener;
    private Context mContext;
    private TextView tvRecordVoiceTime;
    private TextView tvAgainRecord;
    private TextView tvEndRecord;
    /**
     * Message codes for mHandler: a per-second timer tick, and a delayed restart after the user
     * confirms re-recording.
     */
    private final int REFRESH_RECORD_TIME = 101;
    private final int RESTART_RECORD = 102;
    private RecordManager recordManager = null;

    private int statusBarColor;
    /**
     * Whole seconds recorded in the current session, counted by timer ticks rather than read from
     * the recorder.
     */
    private int record_time = 0;
    private PublicDialog publicDialog;
    /**
     * Set just before a stop that should close the dialog (end button or 60-second limit); the
     * result and error callbacks deliver and dismiss only when it is true, and the re-record path
     * stops without setting it.
     */
    private boolean isClosePage = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the constructing
     * thread; the TextView updates here need that to be the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_RECORD_TIME:
                    record_time++;
                    // Formats the count as mm:ss with a fixed "00:" minute: 7 gives "已录制 00:07",
                    // 42 gives "已录制 00:42". At exactly 60 it shows "01:00", marks the page for
                    // closing, stops the recorder and returns without rescheduling, which ends the
                    // tick chain.
                    if (record_time < 10) {
                        tvRecordVoiceTime.setText("已录制 00:0" + record_time);
                    } else if (record_time == 60) {
                        tvRecordVoiceTime.setText("已录制 01:00");
                        isClosePage = true;
                        recordManager.stop();

                        record_time = 0;
                        return;
                    } else {
                        tvRecordVoiceTime.setText("已录制 00:" + record_time);
                    }
                    mHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
                    break;
                case RESTART_RECORD:
                    // Restarts the recorder and the counter together, then starts a fresh tick
                    // chain one second later.
                    recordManager.start();

                    record_time = 0;
                    mHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
                    break;
            }
        }
    };

    public RecordingDialog(Context context) {
        super(context, R.style.DialogTransparent);
        mContext = context;
    }

    @Override
    protected void init() {
        setWindowLocation();
        setCanceledOnTouchOutside(true);
        // Returning true only for the back key consumes it, so back never closes the dialog; an
        // outside touch still can, and dismiss() then stops recording.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        initView();
        initData();
    }

    private void initView() {
        tvRecordVoiceTime = findViewById(R.id.tv_record_voice_time);
        tvAgainRecord = findViewById(R.id.tv_again_record);
        tvEndRecord = findViewById(R.id.tv_end_record);

        tvAgainRecord.setOnClickListener(this);
        tvEndRecord.setOnClickListener(this);
    }

    private void initData() {

        // The recorder is configured fully before start(); each changeRecordConfig call reads the
        // current config and writes it back with one field changed: 16 kHz, 16-bit PCM, microphone
        // source, WAV output into the temporary file directory.
        recordManager = RecordManager.getInstance();
        recordManager.init(VoiceApplication.getInstance(), true);
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        recordManager.setSource(RecordConfig.SOURCE_MIC);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        recordManager.changeRecordDir(Constant.temporary_file_path);
        initRecordEvent();
        recordManager.start();

        // The first tick comes one second after start, so the display first reads 00:01.
        mHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
    }

    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.recording_layout;
    }

    @Override
    public void onClick(View v) {
        // Handles the click only when CommonUtil.isFastClick() returns true; any other tap is
        // dropped.
        if (!CommonUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tv_again_record) {
            // Asks for confirmation through a PublicDialog of type 14; cancelling leaves the
            // current recording running.
            showPublicDialog(mContext, 14, new PublicDialog.OnClickListener() {
                @Override
                public void onClickSure() {
                    recordManager.stop();


                    // Clearing every pending message cancels the running tick, so the counter
                    // neither advances nor hits the 60-second stop during the one-second gap
                    // before RESTART_RECORD.
                    mHandler.removeCallbacksAndMessages(null);
                    tvRecordVoiceTime.setText("已录制 00:00");
                    mHandler.sendEmptyMessageDelayed(RESTART_RECORD, 1000);
                }

                @Override
                public void onClickCancel() {

                }
            });
        } else if (v.getId() == R.id.tv_end_record) {
            // isClosePage must be set before stop() so that the result callback hands the file to
            // the listener and closes the dialog.
            record_time = 0;
            isClosePage = true;
            recordManager.stop();
        }
    }

    @Override
    public void show() {
        super.show();

        // Runs after super.show(); it saves the activity's current status bar color so dismiss()
        // can restore it, then applies a translucent tint. mContext must be an Activity for these
        // casts.
        statusBarColor = StatusBarPublicUtil.getStatusBarColor((Activity) mContext);
        StatusBarPublicUtil.setStatusBarColor((Activity) mContext, mContext.getResources().getColor(R.color.color_73000000), false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        StatusBarPublicUtil.setStatusBarColor((Activity) mContext, statusBarColor, true);

        // Stopping here also ends recording when the dialog is closed by an outside touch. The
        // timer is dropped too, so it cannot stop a later dialog's recording.
        mHandler.removeCallbacksAndMessages(null);
        recordManager.stop();
    }

    private void initRecordEvent() {
        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                Logger.i(TAG, "onStateChange %s", state.name());

                switch (state) {
                    case FINISH:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                Logger.i(TAG, "onError %s", error);


                // An error during a closing stop still reports to the listener, with null in place
                // of a file, and then dismisses.
                if (isClosePage) {
                    if (onRecordingListener != null) {
                        onRecordingListener.onRecordBack(null);
                    }
                    RecordingDialog.this.dismiss();
                }
            }
        });
        recordManager.setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int db) {
                Log.e(TAG, "onSoundSize: " + db);
            }
        });
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {

                // Only a closing stop delivers the file; a stop from the re-record path produces
                // no callback to the listener.
                if (isClosePage) {
                    if (onRecordingListener != null) {
                        onRecordingListener.onRecordBack(result);
                    }
                    RecordingDialog.this.dismiss();
                }
            }
        });
        recordManager.setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {

            }
        });
    }

    /**
     * 通用提示弹窗
     *
     * @param type 窗口类型
     */
    private void showPublicDialog(Context context, int type, PublicDialog.OnClickListener listener) {
        // Each call builds a new PublicDialog and keeps it in publicDialog until that dialog
        // dismisses, when the field is set back to null.
        publicDialog = new PublicDialog(context, type);
        publicDialog.show();
        if (listener != null) {
            publicDialog.setOnClickListener(listener);
        }
        publicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                publicDialog = null;
            }
        });
    }

    @Override
    protected AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }




    /**
     * 录音结果监听
     */
    public interface OnRecordingListener {
        void onRecordBack(File result);
    }

    /**
     * With no listener set, a closing stop still dismisses the dialog but hands the file to
     * nobody.
     */
    public void setOnRecordingListener(OnRecordingListener listener) {
        this.onRecordingListener = listener;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }
}

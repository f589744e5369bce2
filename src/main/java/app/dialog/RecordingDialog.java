/*
 * Records microphone audio into a WAV file while showing an elapsed-time counter, then hands the
 * resulting file, or null, to a RecordResultListener. init() configures the AudioRecorder from
 * getInstance(), starts it and posts the first one-second tick. From there the Handler drives the
 * counter, the restart after a re-record and a fallback stop. The end button or the sixtieth tick
 * sets stopped and stops the recorder. The recorder's result or error callback then reports to the
 * listener and dismisses, and a stop message posted 500 ms after the end button reports null if
 * neither callback arrives first.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.VoiceApplication;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.StatusBarPublicUtil;
import com.myvc.recordlibrary.recorderlib.recorder.RecordConfig;
import com.myvc.recordlibrary.recorderlib.recorder.RecordHelper;

import java.io.File;

import log.AppLogger;
import base.BaseDialog;
import storage.VoiceConfig;
import recorder.AudioRecorder;
import callback.AudioDataListener;
import callback.RecordFileCallback;
import callback.RecordStateCallback;
import callback.RecordVolumeCallback;

public class RecordingDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private MessageDialog2 reRecordDialog;
    private RecordResultListener listener;
    private TextView timeView;
    private TextView reRecordView;
    private TextView endRecordView;
    /**
     * Handler message codes: a one-second counter tick, a recorder restart after a re-record, and
     * the fallback end that reports null.
     */
    private final int tickMsg=101;
    private final int resetMsg=102;
    private final int stopMsg=103;
    private int statusBarColor;
    private AudioRecorder recorder = null;
    private int seconds = 0;
    /**
     * Set by the end button and by the 60-second limit. The recorder's result and error callbacks
     * do nothing while it is false, so stopping the recorder for a re-record never closes the
     * dialog.
     */
    private boolean stopped = false;

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the dialog, and
     * every counter update and restart happens there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case tickMsg:{ // 计时模块
                    seconds++;
                    // Formats seconds as 00:ss, zero-padded below ten. For example, 7 gives 00:07
                    // after the prefix and 42 gives 00:42.
                    if(seconds<10){
                        timeView.setText("已录制 00:0"+seconds);
                    }else if(seconds==60){
                        timeView.setText("已录制 01:00");
                        stopped = true;
                        recorder.stop();
                        seconds=0;
                        break;
                    }else{
                        timeView.setText("已录制 00:"+seconds);
                    }
                    handler.sendEmptyMessageDelayed(tickMsg,1000);
                    break;
                }
                case resetMsg:{
                    // Runs one second after a confirmed re-record. seconds is reset here, so the
                    // counter counts from zero for the new take.
                    recorder.start();
                    seconds=0;
                    handler.sendEmptyMessageDelayed(tickMsg,1000);
                    break;
                }
                case stopMsg:{
                    // Fallback posted 500 ms after the end button. It runs only if neither the
                    // result nor the error callback removed it first, and then it reports no file.
                    if (listener != null) {
                        listener.onRecordResult(null);
                    }
                    dismiss();
                    break;
                }
            }
        }
    };

    public RecordingDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recording_layout;
    }

    @Override
    protected void init() {
        setWindowLayout();
        // A touch outside the window cancels the dialog, which goes through dismiss() and stops
        // recording without calling the listener. The back key is swallowed by isBackKey.
        setCanceledOnTouchOutside(true);
        setOnKeyListener(RecordingDialog::isBackKey);
        bindViews();
        startRecording();
    }

    private void startRecording() {
        recorder = AudioRecorder.getInstance();
        // The recorder comes from getInstance(), so every setting is reapplied on each dialog and
        // must be in place before start().
        recorder.init(VoiceApplication.getInstance(), true);
        recorder.setRecordConfig(recorder.getRecordConfig().setSampleRate(16000));
        recorder.setRecordConfig(recorder.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        recorder.setSource(RecordConfig.SOURCE_MIC);
        recorder.setRecordFormat(RecordConfig.RecordFormat.WAV);
        recorder.setRecordDir(VoiceConfig.tempDir);
        setRecorderCallbacks();
        recorder.start();
        handler.sendEmptyMessageDelayed(tickMsg,1000);
    }

    private void setRecorderCallbacks() {
        recorder.setRecordStateListener(new RecordStateCallback() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                AppLogger.log("RecordingDialog", "onStateChange %s", state.name());
                switch (state) {
                    case PAUSE:
                        break;
                    case IDLE:
                        break;
                    case RECORDING:
                        break;
                    case STOP:
                        break;
                    case FINISH:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String error) {
                AppLogger.log("RecordingDialog", "onError %s", error);
                // Errors while recording are only logged. After stopped is set, an error reports
                // null and closes the dialog; stopMsg is removed only when a listener exists, but
                // dismiss() clears all handler messages anyway.
                if(stopped){
                    if (listener != null) {
                        handler.removeMessages(stopMsg);
                        listener.onRecordResult(null);
                    }
                    dismiss();
                }
            }
        });
        recorder.setRecordSoundSizeListener(new RecordVolumeCallback() {
            @Override
            public void onSoundSize(int volume) {
            }
        });
        recorder.setRecordResultListener(new RecordFileCallback() {
            @Override
            public void onResult(File audioFile) {
                // Delivers the finished file only after a deliberate stop. A result from a
                // re-record stop arrives while stopped is false and is dropped.
                if(stopped){
                    if (listener != null) {
                        handler.removeMessages(stopMsg);
                        listener.onRecordResult(audioFile);
                    }
                    dismiss();
                }
            }
        });
        recorder.setRecordDataListener(new AudioDataListener() {
            @Override
            public void onData(byte[] data) {

            }
        });
    }

    private void bindViews() {
        timeView = findViewById(R.id.tv_record_voice_time);
        reRecordView = findViewById(R.id.tv_again_record);
        endRecordView = findViewById(R.id.tv_end_record);
        reRecordView.setOnClickListener(this);
        endRecordView.setOnClickListener(this);
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void clearReRecordDialog(DialogInterface dialog) {
        reRecordDialog = null;
    }

    private void setWindowLayout(){
        Window window =getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity=Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    protected AnimatorSet getExitAnimator() {
        return null;
    }

    /**
     * context must be an Activity, here and in show(). The status bar colour saved in show() is
     * restored and recording is stopped. Pending ticks and restarts are dropped, so this dialog
     * cannot stop the shared recorder while a later dialog records.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        StatusBarPublicUtil.setStatusBarColor((Activity) context, statusBarColor, true);
        handler.removeCallbacksAndMessages(null);
        recorder.stop();
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtil.isFastClick()){
            return;
        }
        if (v.getId() == R.id.tv_again_record) {
            showReRecordDialog(context, 14, new MessageDialog2.MessageDialogListener() {
                @Override
                public void onConfirm() {
                    // Stops the current take, drops pending ticks, shows zero and restarts one
                    // second later through resetMsg. stopped stays false, so the result of this
                    // stop is not reported.
                    recorder.stop();
                    handler.removeCallbacksAndMessages(null);
                    timeView.setText("已录制 00:00");
                    handler.sendEmptyMessageDelayed(resetMsg,1000);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v.getId() == R.id.tv_end_record) {
            // stopped must be set before stop(), so a result callback that arrives quickly still
            // forwards the file. stopMsg then reports null 500 ms later if no callback came.
            seconds=0;
            stopped=true;
            recorder.stop();
            handler.sendEmptyMessageDelayed(stopMsg,500);
        }
    }

    @Override
    public void show() {
        super.show();
        statusBarColor = StatusBarPublicUtil.getStatusBarColor((Activity) context);
        StatusBarPublicUtil.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.color_73000000), false);
    }

    /**
     * Keeps a reference to the confirmation dialog until it is dismissed, when
     * clearReRecordDialog() resets it to null. The listener is attached after show(), which works
     * because it is read only on click.
     */
    private void showReRecordDialog(Context context, int type, MessageDialog2.MessageDialogListener listener) {
        reRecordDialog = new MessageDialog2(context,type);
        reRecordDialog.show();
        if (listener != null) {
            reRecordDialog.setListener(listener);
        }
        reRecordDialog.setOnDismissListener(this::clearReRecordDialog);
    }

    public void setListener(RecordResultListener listener) {
        this.listener = listener;
    }

    public interface RecordResultListener {
        void onRecordResult(File file);
    }
}

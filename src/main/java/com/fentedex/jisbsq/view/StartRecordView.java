/*
 * Counts and shows the length of a microphone recording for up to one minute, then hands the saved
 * file to a listener. toggleRecording is the entry point. Turning recording on fetches the shared
 * AudioRecorder, configures it for 16 kHz 16-bit PCM WAV from the microphone into
 * VoiceConfig.tempDir, attaches the callbacks and starts it. The tick handler then reposts itself
 * every second to update the "mm:ss" label. The label text is reported later as the duration,
 * together with the file path.
 */
package com.fentedex.jisbsq.view;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.VoiceApplication;
import com.myvc.recordlibrary.recorderlib.recorder.RecordConfig;
import com.myvc.recordlibrary.recorderlib.recorder.RecordHelper;

import java.io.File;

import storage.VoiceConfig;

import recorder.AudioRecorder;

import callback.AudioDataListener;
import callback.RecordFileCallback;
import callback.RecordVolumeCallback;
import callback.RecordStateCallback;

public class StartRecordView extends FrameLayout {

    private ImageView suspensionButton;
    private TextView timeText;

    private Context context;

    /**
     * Message code for the one-second tick; the handler ignores any other code.
     */
    private final int tickWhat = 101;

    /**
     * True between a start and the next stop. Flipped by toggleRecording and cleared by the
     * 60-second auto-stop and by release, so the next toggle always starts afresh.
     */
    private Boolean recording = false;
    private AudioRecorder recorder = null;

    /**
     * Seconds shown on the label. Reset to 0 on every stop path so each recording counts from
     * 00:01.
     */
    private int elapsedSeconds = 0;

    private RecordResultListener resultListener;

    /**
     * Each tick reposts itself 1000 ms later, so ticks form a chain that stops once nothing
     * reposts. For example, count 9 shows "00:09" and count 10 shows "00:10". At 60 the recorder
     * stops and the early return ends the chain.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == tickWhat) {
                elapsedSeconds++;
                if (elapsedSeconds < 10) {
                    timeText.setText("00:0" + elapsedSeconds);
                } else if (elapsedSeconds == 60) {
                    timeText.setText("01:00");
                    recorder.stop();
                    elapsedSeconds = 0;
                    // Stopped on its own: the next tap starts a new recording.
                    recording = false;
                    suspensionButton.setImageDrawable(context.getDrawable(R.mipmap.suspension_star));
                    return;
                } else {
                    timeText.setText("00:" + elapsedSeconds);
                }
                timerHandler.sendEmptyMessageDelayed(tickWhat, 1000);
            }
        }
    };

    public StartRecordView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_start_record, this);
        suspensionButton = view.findViewById(R.id.img_suspension_btn);
        timeText = view.findViewById(R.id.tv_record_voice_time);
    }

    private void setupRecorderCallbacks() {
        // Only onError and the result callback act; the state, volume and data callbacks are
        // empty.
        recorder.setRecordStateListener(new RecordStateCallback() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                switch (state) {
                    case IDLE:
                        break;
                    case RECORDING:
                        break;
                    case PAUSE:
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
            public void onError(String errorMessage) {
                Toast.makeText(context, "录制失败，请稍后重试。", Toast.LENGTH_SHORT).show();
            }
        });
        recorder.setRecordSoundSizeListener(new RecordVolumeCallback() {
            @Override
            public void onSoundSize(int volume) {
            }
        });
        recorder.setRecordResultListener(new RecordFileCallback() {
            @Override
            public void onResult(File file) {
                // The duration is the label's current text, e.g. "00:07", so it reflects whatever
                // the label shows when the result arrives.
                if (resultListener != null) {
                    resultListener.onRecordFinished(file.getAbsolutePath(), timeText.getText().toString());
                }
            }
        });
        recorder.setRecordDataListener(new AudioDataListener() {
            @Override
            public void onData(byte[] bytes) {
            }
        });
    }

    /**
     * The singleton is fetched and reconfigured on every start. Callbacks are attached before
     * start() so errors and the result of this recording reach this view. The first tick comes one
     * second after start.
     */
    private void startRecording() {
        recorder = AudioRecorder.getInstance();
        recorder.init(VoiceApplication.getInstance(), true);

        recorder.setRecordConfig(recorder.getRecordConfig().setSampleRate(16000));
        recorder.setRecordConfig(recorder.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        recorder.setSource(RecordConfig.SOURCE_MIC);
        recorder.setRecordFormat(RecordConfig.RecordFormat.WAV);

        recorder.setRecordDir(VoiceConfig.tempDir);

        setupRecorderCallbacks();
        recorder.start();
        timerHandler.sendEmptyMessageDelayed(tickWhat, 1000);
    }

    /**
     * The listener is replaced on every call. Turning recording off removes pending ticks, so the
     * label keeps its last value, and the next recording counts from zero.
     */
    public void toggleRecording(RecordResultListener listener) {
        resultListener = listener;
        recording = !recording;
        suspensionButton.setImageDrawable(context.getDrawable(recording ? R.mipmap.suspension_stop : R.mipmap.suspension_star));

        if (recording) {
            timeText.setVisibility(View.VISIBLE);
            startRecording();
        } else {
            // recording was true here, and only startRecording sets that while also assigning
            // recorder, so recorder is set on this path.
            recorder.stop();
            timerHandler.removeCallbacksAndMessages(null);
            elapsedSeconds = 0;
        }
    }

    /**
     * The recorder is cleared after stopping, so a second call does nothing. Pending ticks are
     * dropped with it, and the view is no longer recording.
     */
    public void release() {
        timerHandler.removeCallbacksAndMessages(null);
        recording = false;
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * Receives the absolute path of the finished file and the label text at that moment as the
     * duration.
     */
    public interface RecordResultListener {
        void onRecordFinished(String path, String duration);
    }
}

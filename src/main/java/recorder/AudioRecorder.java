/*
 * Wraps RecordHelper with one shared recording configuration. Callers init it with an Application,
 * set the listeners and the config fields, and then call start and stop. Each start creates the
 * record directory if needed and hands the helper a new file together with the current config.
 */
package recorder;

import android.app.Application;
import android.os.Handler;

import com.myvc.recordlibrary.recorderlib.recorder.RecordConfig;
import com.myvc.recordlibrary.recorderlib.recorder.RecordHelper;

import java.io.File;

import callback.AudioDataListener;
import callback.RecordFileCallback;
import callback.RecordStateCallback;
import callback.RecordVolumeCallback;

/**
 * 录音入口：保存录音配置，在录音目录里开始和结束一段录音，回调都在主线程
 */
public class AudioRecorder {
    /**
     * The instance is created lazily on first use.
     */
    private static AudioRecorder instance;

    private final RecordHelper helper = new RecordHelper();
    /**
     * This is the object the setters below change. setRecordConfig replaces it, so those setters
     * then change the new object.
     */
    private RecordConfig config = new RecordConfig();

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void init(Application application, boolean showLog) {
        // The helper receives a Handler bound to the application's main looper. This must run
        // before the first start.
        helper.init(new Handler(application.getMainLooper()), showLog);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void setRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setSource(int source) {
        config.setSource(source);
    }

    public void setRecordFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void setRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public void setRecordStateListener(RecordStateCallback listener) {
        helper.setStateListener(listener);
    }

    public void setRecordSoundSizeListener(RecordVolumeCallback listener) {
        helper.setVolumeListener(listener);
    }

    public void setRecordResultListener(RecordFileCallback listener) {
        helper.setResultListener(listener);
    }

    public void setRecordDataListener(AudioDataListener listener) {
        helper.setDataListener(listener);
    }

    // 每段录音一个新文件，名字是开始时间
    public void start() {
        // mkdirs does nothing if the directory already exists.
        new File(config.getRecordDir()).mkdirs();
        // For example, a start at 1700000000000 ms with a WAV format gives "1700000000000.wav".
        // Two starts within the same millisecond would produce the same name.
        String name = System.currentTimeMillis() + "." + config.getFormat().name().toLowerCase();
        // The config is passed by reference at start time, so changing it afterwards changes the
        // object the helper was given.
        helper.start(new File(config.getRecordDir(), name), config);
    }

    public void stop() {
        helper.stop();
    }
}

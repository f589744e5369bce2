/*
 * Records mono PCM from AudioRecord on one worker thread into a file: 44 blank bytes, then each
 * buffer read. Once stop clears the worker, the loop ends and the WAV header is written over the
 * blank bytes. init must come first, because every state, volume, data, error and result report is
 * posted through its handler. Volume is the buffer's peak 16-bit amplitude scaled to 0–100, so a
 * peak of 16384 gives 50. STOP is posted at once, and FINISH only after the header is written.
 */
package com.myvc.recordlibrary.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import callback.AudioDataListener;
import callback.RecordFileCallback;
import callback.RecordStateCallback;
import callback.RecordVolumeCallback;

/**
 * Stand-in for the record library's RecordHelper (not served): records microphone PCM through
 * AudioRecord on a worker thread into a WAV file and reports the state, the volume, the data and
 * the finished file to the listeners on the handler's (main) thread.
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    private static final int HEADER_SIZE = 44;

    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }

    private Handler handler;
    private boolean showLog;
    // The thread that records now; a recording thread ends as soon as it is no longer this one.
    private volatile Thread worker;
    private RecordStateCallback stateListener;
    private RecordVolumeCallback volumeListener;
    private RecordFileCallback resultListener;
    private AudioDataListener dataListener;

    public void init(Handler handler, boolean showLog) {
        this.handler = handler;
        this.showLog = showLog;
    }

    public void setStateListener(RecordStateCallback stateListener) {
        this.stateListener = stateListener;
    }

    public void setVolumeListener(RecordVolumeCallback volumeListener) {
        this.volumeListener = volumeListener;
    }

    public void setResultListener(RecordFileCallback resultListener) {
        this.resultListener = resultListener;
    }

    public void setDataListener(AudioDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void start(File file, RecordConfig config) {
        if (worker != null) {
            return;
        }
        worker = new Thread(() -> record(file, config), "RecordHelper");
        worker.start();
        notifyState(RecordState.RECORDING);
    }

    public void stop() {
        if (worker == null) {
            return;
        }
        worker = null;
        notifyState(RecordState.STOP);
    }

    private void record(File file, RecordConfig config) {
        int rate = config.getSampleRate();
        int encoding = config.getEncodingConfig();
        int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, encoding);
        AudioRecord audioRecord = null;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            audioRecord = new AudioRecord(config.getSource(), rate, AudioFormat.CHANNEL_IN_MONO, encoding, bufferSize * 2);
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (worker == Thread.currentThread()) {
                int length = audioRecord.read(buffer, 0, buffer.length);
                if (length < 0) {
                    throw new IOException("AudioRecord.read returned " + length);
                }
                out.write(buffer, 0, length);
                byte[] data = Arrays.copyOf(buffer, length);
                handler.post(() -> report(data));
            }
            int bits = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
            out.seek(0);
            out.write(wavHeader((int) out.length() - HEADER_SIZE, rate, bits));
        } catch (Exception e) {
            if (worker == Thread.currentThread()) {
                worker = null;
            }
            handler.post(() -> {
                if (stateListener != null) {
                    stateListener.onError(e.toString());
                }
            });
            return;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        handler.post(() -> {
            changeState(RecordState.FINISH);
            if (resultListener != null) {
                resultListener.onResult(file);
            }
        });
    }

    // 音量取这段数据里 16 位采样的最大幅度，0 到 100
    private void report(byte[] data) {
        if (volumeListener != null) {
            ByteBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int max = 0;
            while (samples.remaining() >= 2) {
                max = Math.max(max, Math.abs(samples.getShort()));
            }
            volumeListener.onSoundSize(max * 100 / 32768);
        }
        if (dataListener != null) {
            dataListener.onData(data);
        }
    }

    private void notifyState(RecordState state) {
        handler.post(() -> changeState(state));
    }

    private void changeState(RecordState state) {
        if (showLog) {
            Log.d(TAG, "state " + state);
        }
        if (stateListener != null) {
            stateListener.onStateChange(state);
        }
    }

    private static byte[] wavHeader(int dataSize, int sampleRate, int bits) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes());
        header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate);
        header.putInt(sampleRate * bits / 8).putShort((short) (bits / 8)).putShort((short) bits);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}

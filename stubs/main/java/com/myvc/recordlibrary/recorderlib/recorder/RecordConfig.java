/*
 * Holds recording settings behind chainable setters, starting as microphone, WAV, 16000 Hz and
 * 16-bit PCM, with no folder until setRecordDir.
 */
package com.myvc.recordlibrary.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * Stand-in for the record library's RecordConfig (not served): the audio source, file format,
 * sample rate, PCM encoding and the folder a recording is written to.
 */
public class RecordConfig {
    public static final int SOURCE_MIC = MediaRecorder.AudioSource.MIC;

    public enum RecordFormat {
        WAV
    }

    private int source = SOURCE_MIC;
    private RecordFormat format = RecordFormat.WAV;
    private int sampleRate = 16000;
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    private String recordDir;

    public int getSource() {
        return source;
    }

    public RecordConfig setSource(int source) {
        this.source = source;
        return this;
    }

    public RecordFormat getFormat() {
        return format;
    }

    public RecordConfig setFormat(RecordFormat format) {
        this.format = format;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public int getEncodingConfig() {
        return encodingConfig;
    }

    public RecordConfig setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
        return this;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public RecordConfig setRecordDir(String recordDir) {
        this.recordDir = recordDir;
        return this;
    }
}

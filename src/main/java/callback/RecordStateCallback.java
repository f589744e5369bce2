/*
 * Recorder callback for RecordHelper state changes and for error messages.
 */
package callback;

import com.myvc.recordlibrary.recorderlib.recorder.RecordHelper;

/**
 * 录音状态变化和录音出错
 */
public interface RecordStateCallback {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}

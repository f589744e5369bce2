/*
 * Callback that receives the file produced when a recording ends.
 */
package callback;

import java.io.File;

/**
 * 录音结束后的文件
 */
public interface RecordFileCallback {
    void onResult(File result);
}

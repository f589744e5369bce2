package callback;

/**
 * 录音中读到的每段 PCM 数据
 */
public interface AudioDataListener {
    void onData(byte[] data);
}

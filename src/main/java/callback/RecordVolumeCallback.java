/*
 * Callback that receives the current recording volume level.
 */
package callback;

/**
 * 录音音量，0 到 100
 */
public interface RecordVolumeCallback {
    void onSoundSize(int soundSize);
}

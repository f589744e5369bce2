/*
 * Subclasses RefuseDialog, supplying the audio layout id and exposing setConfirmListener, which
 * only passes the listener on to the inherited setListener.
 */
package app.dialog;

import android.content.Context;

import com.fentedex.jisbsq.R;

/**
 * 录音权限被拒绝后的提示：RefuseDialog 换成录音的文字，确定时关闭并交给监听（去设置），取消只关闭
 */
public class AudioRefuseDialog extends RefuseDialog {

    public AudioRefuseDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_refuse_dialog;
    }

    public void setConfirmListener(RefuseDialogListener listener) {
        setListener(listener);
    }
}

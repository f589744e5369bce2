package app.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.utils.CommonUtil;
import base.BaseDialog;

/**
 * 录音权限被拒绝后的提示：确定时关闭并交给监听（去设置），取消只关闭
 */
public class AudioRefuseDialog extends BaseDialog implements View.OnClickListener {
    private ConfirmListener listener;

    public AudioRefuseDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_refuse_dialog;
    }

    @Override
    protected void init() {
        setWindowLayout();
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_public_sure).setOnClickListener(this);
        findViewById(R.id.tv_public_cancel).setOnClickListener(this);
    }

    private void setWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    @Override
    protected AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    protected AnimatorSet getExitAnimator() {
        return null;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtil.isFastClick()) {
            return;
        }
        dismiss();
        if (v.getId() == R.id.tv_public_sure && listener != null) {
            listener.onConfirm();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}

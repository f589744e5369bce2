/*
 * Asks the user to accept a service agreement. The confirm button dismisses the dialog and calls
 * AgreeListener.onAgree; the cancel button only dismisses it. Touching outside also closes it
 * without a callback. With no listener set, a confirm just closes the dialog.
 */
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
 * 购买前的服务协议确认：同意后交给监听继续购买，不同意只关闭
 */
public class ServiceAgreementDialog extends BaseDialog implements View.OnClickListener {
    private AgreeListener listener;

    public ServiceAgreementDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hw_service_layout;
    }

    @Override
    protected void init() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Outside touches cancel the dialog without reaching onClick, so onAgree is not called.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_public_sure).setOnClickListener(this);
        findViewById(R.id.tv_public_cancel).setOnClickListener(this);
    }

    @Override
    protected AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    protected AnimatorSet getExitAnimator() {
        return null;
    }

    public void setListener(AgreeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when CommonUtil.isFastClick() returns true.
        if (!CommonUtil.isFastClick()) {
            return;
        }
        // Every handled click dismisses the dialog before the listener runs, whichever button was
        // pressed.
        dismiss();
        if (v.getId() == R.id.tv_public_sure && listener != null) {
            listener.onAgree();
        }
    }

    public interface AgreeListener {
        void onAgree();
    }
}

/*
 * Shows a fixed waiting message in a dialog. An outside touch does not close it, but the back key
 * still cancels it because it stays cancelable.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.TextView;

import base.BaseDialog;

import com.fentedex.jisbsq.R;

public class LoadingDialog extends BaseDialog {
    private String loadingMessage = "数据飞快加载中，稍等下...";
    private TextView loadingText;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        loadingText = findViewById(R.id.loading_text);
        loadingText.setText(loadingMessage);
    }

    @Override
    protected AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    protected AnimatorSet getExitAnimator() {
        return null;
    }
}

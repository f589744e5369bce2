/*
 * Shows a centred, content-sized dialog from the readfile_refuse_dialog layout with a confirm and
 * a cancel button, whose texts come from the layout alone. Tapping outside dismisses it. Cancel
 * only dismisses, while confirm dismisses and then calls onClickSure on the listener set through
 * setOnClickListener, if any.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.utils.CommonUtil;

public class ReadFileRefuseDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvPublicTitle, tvPublicSure, tvPublicCancel;

    private Context mContext;
    private OnClickListener mOnClickListener;

    public ReadFileRefuseDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.mContext = context;
    }


    @Override
    protected void init() {
        setWindowLocation();
        // Outside taps close the dialog with no callback, the same outcome as the cancel button.
        setCanceledOnTouchOutside(true);
        initView();
        initData();
    }

    private void initView() {
        tvPublicTitle = findViewById(R.id.tv_public_title);
        tvPublicSure = findViewById(R.id.tv_public_sure);
        tvPublicCancel = findViewById(R.id.tv_public_cancel);
        tvPublicSure.setOnClickListener(this);
        tvPublicCancel.setOnClickListener(this);
    }

    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // WRAP_CONTENT width lets the layout's content size the dialog instead of spanning the
        // screen.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }


    @Override
    public void onClick(View v) {
        // Taps for which CommonUtil.isFastClick() returns false are ignored, so neither button
        // dismisses on them.
        if (!CommonUtil.isFastClick()) return;
        if (v.getId() == R.id.tv_public_sure) {
            dismiss();
            if (mOnClickListener != null) {
                mOnClickListener.onClickSure();
            }
        } else if (v.getId() == R.id.tv_public_cancel) {
            // Cancel has no callback, since the OnClickListener interface offers only onClickSure.
            dismiss();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.readfile_refuse_dialog;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initData() {
    }


    @Override
    protected AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }


    public interface OnClickListener {

        void onClickSure();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}

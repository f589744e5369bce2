/*
 * Centered confirm/cancel dialog built from suspension_permission_dialog, with a title view and
 * two buttons. Both buttons close the dialog once a tap passes the fast-click guard, but only the
 * sure button then calls OnClickListener.onClickSure. Cancel, an outside touch or the back key
 * close it without any callback, so the caller sees only the confirming choice.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.utils.CommonUtil;

public class SuspensionPermissionDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvPublicTitle;
    private TextView tvPublicSure;
    private TextView tvPublicCancel;

    private int statusBarColor;

    private OnClickListener mOnClickListener;

    public SuspensionPermissionDialog(Context context) {
        super(context, R.style.DialogTransparent);
        mContext = context;
    }

    @Override
    protected void init() {
        setWindowLocation();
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

    private void initData() {

    }

    /**
     * Both dimensions wrap their content, so the layout itself sets the dialog's size, and the
     * window sits in the middle of the screen.
     */
    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.suspension_permission_dialog;
    }

    @Override
    public void onClick(View v) {
        // Taps for which CommonUtil.isFastClick() returns false are dropped, so a rapid double tap
        // cannot call onClickSure twice.
        if (!CommonUtil.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.tv_public_sure) {
            // Dismisses before notifying, so the confirm action runs with this dialog already
            // closed.
            dismiss();
            if (mOnClickListener != null) {
                mOnClickListener.onClickSure();
            }
        } else if (v.getId() == R.id.tv_public_cancel) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }

    /**
     * 点击确定回调
     */
    public interface OnClickListener {
        /**
         * Called only after the sure button is tapped; cancel and dismissal have no callback.
         */
        void onClickSure();
    }

    public void setOnClickListener(SuspensionPermissionDialog.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }
}

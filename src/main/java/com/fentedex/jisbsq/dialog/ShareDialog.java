/*
 * Bottom-anchored share sheet with two choices. A tap that passes the fast-click guard first
 * dismisses the sheet, then reports a type code to the registered OnClickListener: 1 for the
 * tv_share_qq view and 2 for the tv_share_wx view. Touching outside the sheet closes it without
 * any callback.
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

/**
 * 分享弹窗
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private TextView tvShareQq;
    private TextView tvShareWx;

    private int statusBarColor;

    private OnClickListener mOnClickListener;

    public ShareDialog(Context context) {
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
        tvShareQq = findViewById(R.id.tv_share_qq);
        tvShareWx = findViewById(R.id.tv_share_wx);

        tvShareQq.setOnClickListener(this);
        tvShareWx.setOnClickListener(this);
    }

    private void initData() {

    }

    /**
     * Full width, content height, anchored to the bottom of the screen.
     */
    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.share_dialog_layout;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps for which CommonUtil.isFastClick() returns false are ignored, so a quick
        // double tap cannot trigger two share callbacks.
        if (!CommonUtil.isFastClick()) {
            return;
        }

        // The sheet is dismissed before the callback runs, so the listener can open other UI
        // without this sheet still on screen.
        dismiss();
        if (v.getId() == R.id.tv_share_qq) {
            //分享qq
            if (mOnClickListener != null) {
                mOnClickListener.onClickType(1);
            }
        } else if (v.getId() == R.id.tv_share_wx) {
            //分享微信
            if (mOnClickListener != null) {
                mOnClickListener.onClickType(2);
            }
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
     * 点击回调
     */
    public interface OnClickListener {
        /**
         * Receives 1 when the QQ view is tapped and 2 when the WeChat view is tapped.
         */
        void onClickType(int type);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }

}

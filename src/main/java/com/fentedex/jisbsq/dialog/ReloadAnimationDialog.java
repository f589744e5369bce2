/*
 * Shows a full-screen overlay holding a Lottie animation view from reload_animation_layout while
 * some work is in progress. Outside touches are ignored and the back key is consumed, so it closes
 * only when dismiss() is called in code. show() saves the activity's status bar color before
 * applying a dark tint, and dismiss() restores that saved color before closing the window.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.utils.StatusBarPublicUtil;

/**
 * 使用lottie 动画弹窗
 */
public class ReloadAnimationDialog extends BaseDialog {

    private final static String TAG = "ReloadAnimationDialog";

    private Context mContext;
    private LottieAnimationView lottieAnimation;

    private int statusBarColor;

    private ReloadAnimationDialog.OnClickListener mOnClickListener;

    public ReloadAnimationDialog(Context context) {
        super(context, R.style.DialogTransparent);
        mContext = context;
    }

    @Override
    protected void init() {
        setWindowLocation();
        // Together with the consuming key listener below, this leaves the dialog with no way to
        // close apart from calling dismiss().
        setCanceledOnTouchOutside(false);
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        initView();
        initData();
    }

    private void initView() {
        lottieAnimation = findViewById(R.id.lottie_progress_animation);
    }

    private void initData() {

    }

    /**
     * MATCH_PARENT in both dimensions makes the transparent-styled window cover the whole screen
     * behind the animation.
     */
    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.reload_animation_layout;
    }

    @Override
    public void show() {
        // mContext must be an Activity. The current status bar color is saved before tinting, so
        // dismiss() can put it back; a second show while showing keeps the saved color.
        if (!isShowing()) {
            statusBarColor = StatusBarPublicUtil.getStatusBarColor((Activity) mContext);
        }
        StatusBarPublicUtil.setStatusBarColor((Activity) mContext, Color.parseColor("#BD000000"), true);
        super.show();
    }

    @Override
    public void dismiss() {
        // Restores the color saved by the first show() call; this assumes show() ran first,
        // because otherwise statusBarColor still holds its default of 0.
        StatusBarPublicUtil.setStatusBarColor((Activity) mContext, statusBarColor, true);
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
         * 点击类型 待扩展
         * @param type
         */
        void onClickType(int type);
    }

    /**
     * Stores the callback whose onClickType receives an int type code.
     */
    public void setOnClickListener(ReloadAnimationDialog.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }
}

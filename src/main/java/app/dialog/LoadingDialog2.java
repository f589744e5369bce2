/*
 * Shows a full-screen loading overlay built from a layout holding a Lottie animation view, and the
 * back key cannot close it. show() saves the current status bar colour and swaps in a translucent
 * black before the dialog appears. dismiss() restores the saved colour before closing, so the two
 * calls must come in pairs on the same Activity.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.utils.StatusBarPublicUtil;
import base.BaseDialog;

public class LoadingDialog2 extends BaseDialog {
    /**
     * Cast to Activity in show() and dismiss(), so any other Context type makes those casts throw
     * ClassCastException.
     */
    private Context context;
    private LottieAnimationView progressView;
    /**
     * Read in show(). A second show() before dismiss() would save the dimmed colour, and dismiss()
     * would then restore that instead of the original.
     */
    private int statusBarColor;

    public LoadingDialog2(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reload_animation_layout;
    }

    @Override
    protected void init() {
        setWindowLayout();
        setCanceledOnTouchOutside(false);
        setOnKeyListener(LoadingDialog2::isBackKey);
        bindViews();
        initData();
    }

    private void initData() {

    }

    private void bindViews() {
        progressView = findViewById(R.id.lottie_progress_animation);
    }

    /**
     * Consumes every back-key event, both down and up, so the back button cannot close the dialog.
     * Other keys return false and are handled as usual.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private void setWindowLayout(){
        Window window =getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height= WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity=Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    protected AnimatorSet getExitAnimator() {
        return null;
    }

    @Override
    public void dismiss() {
        StatusBarPublicUtil.setStatusBarColor((Activity) context, statusBarColor, true);
        super.dismiss();
    }

    @Override
    public void show() {
        statusBarColor = StatusBarPublicUtil.getStatusBarColor((Activity) context);
        StatusBarPublicUtil.setStatusBarColor((Activity) context, Color.parseColor("#BD000000"), true);
        super.show();
    }
}

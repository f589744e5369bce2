/*
 * Base for dialogs that set a layout, run init() once the views exist, and can animate in and out.
 * show() starts the enter set after the window is up. dismiss() either closes at once or plays the
 * exit set and closes when it ends; the exiting flag blocks repeat calls while the animation runs.
 */
package base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 弹框基类：设置布局后调用 init()，显示和关闭时播放子类给出的动画
 */
public abstract class BaseDialog extends Dialog {
    /**
     * True while an exit animation is running.
     */
    private boolean exiting;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init() so subclasses can look up their views there.
        setContentView(getLayoutId());
        init();
    }

    @Override
    public void show() {
        super.show();
        AnimatorSet enter = getEnterAnimator();
        if (enter != null) {
            enter.start();
        }
    }

    @Override
    public void dismiss() {
        AnimatorSet exit = getExitAnimator();
        // With no exit animation, or with the dialog not showing, the dialog closes right away.
        if (exit == null || !isShowing()) {
            super.dismiss();
            return;
        }
        // A dismiss during the exit animation is ignored; the pending end callback closes the
        // dialog.
        if (exiting) {
            return;
        }
        exiting = true;
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exiting = false;
                // Calls Dialog.dismiss directly, so this override and its animation are skipped.
                BaseDialog.super.dismiss();
            }
        });
        exit.start();
    }

    //获取布局Id
    protected abstract int getLayoutId();

    //初始化控件
    protected abstract void init();

    //显示动画，null 时不播放
    protected abstract AnimatorSet getEnterAnimator();

    //关闭动画，null 时直接关闭
    protected abstract AnimatorSet getExitAnimator();
}

/*
 * Shows a loading dialog with a text label; an outside tap does not close it, but it is still
 * cancelable, for example with the back key.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.base.BaseDialog;

public class LoadingDialog extends BaseDialog {
    private TextView loading_text;
    /**
     * Default label, used unless setLoadingText replaces it before init runs.
     */
    private String title_text="数据飞快加载中，稍等下...";
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
         setCanceledOnTouchOutside(false);
         setCancelable(true);
         loading_text=findViewById(R.id.loading_text);
         loading_text.setText(title_text);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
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
     * Only stores the text; init copies it into the TextView, so a call made after init has run
     * does not change what is shown.
     */
    public void setLoadingText(String text){
         this.title_text=text;
    }
}

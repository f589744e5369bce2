/*
 * Runs a four-step overlay tutorial on top of an activity. showMaskHint1 starts showStep at step
 * 0, and each step shows a full-screen transparent dialog; a tap on it dismisses the dialog and
 * recursively shows the next step. After the last step, the done flag for the text or record page
 * is written to SPUtils.
 */
package com.fentedex.jisbsq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;

/**
 * 首次使用的引导：依次在四个控件旁显示四步提示，点击进入下一步，
 * 最后一步结束后记下该页面的引导状态，之后不再显示
 */
public class GuideUtils {
    private static GuideUtils instance;
    /**
     * These arrays are indexed by step, so they, like the targets array, must each hold four
     * entries.
     */
    private static final int[] layouts = {R.layout.main_mask_hint_1, R.layout.main_mask_hint_2, R.layout.main_mask_hint_3, R.layout.main_mask_hint_4};
    private static final int[] textGuides = {R.string.textvoice_guide_1, R.string.textvoice_guide_2, R.string.textvoice_guide_3, R.string.textvoice_guide_4};
    private static final int[] recordGuides = {R.string.recordvoice_guide_1, R.string.recordvoice_guide_2, R.string.recordvoice_guide_3, R.string.recordvoice_guide_4};

    public static synchronized GuideUtils getInstance() {
        if (instance == null) {
            instance = new GuideUtils();
        }
        return instance;
    }

    /**
     * type 1 文字转语音页面，2 录音变声页面
     */
    public void showMaskHint1(Activity activity, int type, View view1, View view2, View view3, View view4) {
        showStep(activity, type, new View[]{view1, view2, view3, view4}, 0);
    }

    private void showStep(Activity activity, int type, View[] targets, int step) {
        // Reached only after the last tap. If the activity finishes mid-tutorial, the flag is not
        // written and the guide stays due.
        if (step == targets.length) {
            if (type == 1) {
                SPUtils.setTextVoiceGuideState(activity);
            } else {
                // Any type other than 1 counts as the record page.
                SPUtils.setRecordVoiceGuideState(activity);
            }
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(layouts[step]);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView) dialog.findViewById(R.id.tv_tips)).setText((type == 1 ? textGuides : recordGuides)[step]);
        // 前两步提示在控件下方，后两步在控件上方
        int[] location = new int[2];
        targets[step].getLocationInWindow(location);
        View tips = dialog.findViewById(R.id.hint_img);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tips.getLayoutParams();
        if (step < 2) {
            // Places the tip below the target: a target at y = 300 with height 100 gives topMargin
            // 400.
            params.topMargin = location[1] + targets[step].getHeight();
        } else {
            // Places the tip above the target: with a 2000 px decor view and the target at y =
            // 1500, bottomMargin is 500.
            params.bottomMargin = activity.getWindow().getDecorView().getHeight() - location[1];
        }
        tips.setLayoutParams(params);
        dialog.findViewById(R.id.rl_dialog_layout).setOnClickListener(v -> {
            dialog.dismiss();
            showStep(activity, type, targets, step + 1);
        });
        dialog.show();
    }
}

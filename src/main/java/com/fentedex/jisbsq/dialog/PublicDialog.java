/*
 * Shows a centred confirm-style dialog whose title and two button labels are chosen by an integer
 * showType given to the constructor. init places the window, disables outside-touch dismissal and
 * runs initView, which fills the texts for showType and wires both buttons to onClick. A listener
 * set through setOnClickListener receives onClickSure or onClickCancel after the dialog has been
 * dismissed. With no listener set, either button only dismisses it.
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

public class PublicDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvPublicTitle, tvPublicSure, tvPublicCancel;

    private Context mContext;
    /**
     * Read by initView to choose texts. Values 1 to 16 are handled; any other value keeps the
     * layout's own texts and shows both buttons.
     */
    private int showType;
    /**
     * Null until setOnClickListener is called. It is read at click time, so it can be set at any
     * point before the user taps.
     */
    private OnClickListener mOnClickListener;

    public PublicDialog(Context context, int showType) {
        super(context, R.style.DialogTransparent);
        this.mContext = context;
        this.showType = showType;
    }


    @Override
    protected void init() {
        setWindowLocation();
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initView() {
        tvPublicTitle = findViewById(R.id.tv_public_title);
        tvPublicSure = findViewById(R.id.tv_public_sure);
        tvPublicCancel = findViewById(R.id.tv_public_cancel);
        // Each branch sets the title and confirm label. Branches 5, 8, 9, 10, 11, 12 and 16 hide
        // the cancel button instead of labelling it, which leaves a single-button notice.
        if (showType == 1) {
            // Types 1, 2 and 13 share the sure-delete and cancel labels and differ only in title.
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_del_this_record));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_sure_del));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_cancel));
        } else if (showType == 2) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_del_all_record));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_sure_del));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_cancel));
        } else if (showType == 3) {
            // Types 3 and 4 share the untop button labels; only the title resource differs.
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_untop));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_untop_sure));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_untop_cancel));
        } else if (showType == 4) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_top));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_untop_sure));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_untop_cancel));
        } else if (showType == 5) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_save_success));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_iknow));
            tvPublicCancel.setVisibility(View.GONE);
        } else if (showType == 6) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_music_not_save));
            tvPublicSure.setText(mContext.getResources().getString(R.string.tv_text_save));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_no_save));
        } else if (showType == 7) {
            // Types 7 and 15 share the removeall and no_removeall button labels.
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_remove_all_list));
            tvPublicSure.setText(mContext.getResources().getString(R.string.tv_text_removeall));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.tv_text_no_removeall));
        } else if (showType == 8) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_change_voice_success));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_iknow));
            tvPublicCancel.setVisibility(View.GONE);
        } else if (showType == 9) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_change_voice_error));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_iknow));
            tvPublicCancel.setVisibility(View.GONE);
        } else if (showType == 10) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_change_voice_text_empty));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_iknow));
            tvPublicCancel.setVisibility(View.GONE);
        } else if (showType == 11) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_chose_voice));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_text_chose));
            tvPublicCancel.setVisibility(View.GONE);
        } else if (showType == 12) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_change_voice_record_empty));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_iknow));
            tvPublicCancel.setVisibility(View.GONE);
        } else if (showType == 13) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_remove_one_item));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_sure_del));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_cancel));
        } else if (showType == 14) {
            // Type 14 pairs dialog_sure with dialog_cancel; type 16 uses the same confirm label
            // but no cancel.
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_rerecord));
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_sure));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.dialog_cancel));
        } else if (showType == 15) {
            tvPublicTitle.setText(mContext.getResources().getString(R.string.dialog_reinput_text));
            tvPublicSure.setText(mContext.getResources().getString(R.string.tv_text_removeall));
            tvPublicCancel.setText(mContext.getResources().getString(R.string.tv_text_no_removeall));
        } else if (showType == 16) {
            // Type 16 is the only branch whose title is a literal string rather than a string
            // resource.
            tvPublicTitle.setText("您已退费，需使用请联系客服解决");
            tvPublicSure.setText(mContext.getResources().getString(R.string.dialog_sure));
            tvPublicCancel.setVisibility(View.GONE);
        }
        // Listeners are attached even when the cancel button is GONE; a GONE view receives no
        // taps, so only the confirm path is reachable then.
        tvPublicSure.setOnClickListener(this);
        tvPublicCancel.setOnClickListener(this);
    }

    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width MATCH_PARENT and centre gravity are set both in the layout params and through
        // setGravity.
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }


    @Override
    public void onClick(View v) {
        // Taps for which CommonUtil.isFastClick() returns false are dropped before any dismissal
        // or callback.
        if (!CommonUtil.isFastClick()) return;
        // Dismissal comes first, so the listener always runs with the dialog already closed.
        dismiss();
        if (v.getId() == R.id.tv_public_sure) {
            if (mOnClickListener != null) {
                mOnClickListener.onClickSure();
            }
        } else if (v.getId() == R.id.tv_public_cancel) {
            if (mOnClickListener != null) {
                mOnClickListener.onClickCancel();
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.public_dialog_item;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Empty; init still calls it after initView.
     */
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
        void onClickCancel();

        void onClickSure();
    }

    /**
     * Can be called before or after show(), because onClick reads the field only when a button is
     * tapped.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}

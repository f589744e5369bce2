/*
 * Builds a reusable confirm/cancel dialog whose title and button labels are picked by an integer
 * type code given to the constructor. bindViews() fills the three text views from string resources
 * according to that code, and for the notice-style codes it hides the cancel button. A click on
 * either button first passes a fast-click guard, then dismisses the dialog, then calls the
 * matching method on the listener set through setListener(), if there is one.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.utils.CommonUtil;
import base.BaseDialog;

public class MessageDialog2 extends BaseDialog implements View.OnClickListener{

    private Context context;
    private TextView titleView;
    private TextView sureView;
    private TextView cancelView;
    /**
     * Optional, and may be set before or after show(), since it is read only when a button is
     * clicked. When it is null, clicks still dismiss the dialog.
     */
    private MessageDialogListener listener;
    /**
     * Read only in bindViews(). Codes 7 to 16 are handled there too, and any other value leaves
     * the layout's own texts in place.
     */
    private int type; // 1 删除录音记录 2删除所有录音记录 3取消置顶 4置顶 5文件保存成功 6未保存的音频文件

    public MessageDialog2(Context context, int type) {
        super(context, R.style.DialogTransparent);
        this.context = context;
        this.type=type;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.public_dialog_item;
    }

    @Override
    protected void init() {
        setWindowLayout();
        // Touches outside the window do not close this dialog, so the user has to pick a button.
        // No key listener is set here, so back-key handling is left as inherited.
        setCanceledOnTouchOutside(false);
        bindViews();
        initData();
    }

    private void initData() {
    }

    /**
     * Sets the texts by branching on type. Codes 5, 8, 9, 10, 11 and 16 hide the cancel button, so
     * for them the listener only ever gets onConfirm(). Several codes share strings: for example,
     * 3 and 4 use the same two button labels under different titles.
     */
    private void bindViews() {
        titleView= findViewById(R.id.tv_public_title);
        sureView= findViewById(R.id.tv_public_sure);
        cancelView= findViewById(R.id.tv_public_cancel);
        if(type==1){
            titleView.setText(context.getResources().getString(R.string.dialog_del_this_record));
            sureView.setText(context.getResources().getString(R.string.dialog_sure_del));
            cancelView.setText(context.getResources().getString(R.string.dialog_cancel));
        }else if(type==2){
            titleView.setText(context.getResources().getString(R.string.dialog_del_all_record));
            sureView.setText(context.getResources().getString(R.string.dialog_sure_del));
            cancelView.setText(context.getResources().getString(R.string.dialog_cancel));
        }else if(type==3){
            titleView.setText(context.getResources().getString(R.string.dialog_untop));
            sureView.setText(context.getResources().getString(R.string.dialog_untop_sure));
            cancelView.setText(context.getResources().getString(R.string.dialog_untop_cancel));
        }else if(type==4){
            titleView.setText(context.getResources().getString(R.string.dialog_top));
            sureView.setText(context.getResources().getString(R.string.dialog_untop_sure));
            cancelView.setText(context.getResources().getString(R.string.dialog_untop_cancel));
        }else if(type==5){
            titleView.setText(context.getResources().getString(R.string.dialog_save_success));
            sureView.setText(context.getResources().getString(R.string.dialog_iknow));
            cancelView.setVisibility(View.GONE);
        }else if(type==6){
            titleView.setText(context.getResources().getString(R.string.dialog_music_not_save));
            sureView.setText(context.getResources().getString(R.string.tv_text_save));
            cancelView.setText(context.getResources().getString(R.string.dialog_no_save));
        }else if(type==7){
            titleView.setText(context.getResources().getString(R.string.dialog_remove_all_list));
            sureView.setText(context.getResources().getString(R.string.tv_text_removeall));
            cancelView.setText(context.getResources().getString(R.string.tv_text_no_removeall));
        }else if(type==8){
            titleView.setText(context.getResources().getString(R.string.dialog_change_voice_success));
            sureView.setText(context.getResources().getString(R.string.dialog_iknow));
            cancelView.setVisibility(View.GONE);
        }else if(type==9){
            titleView.setText(context.getResources().getString(R.string.dialog_change_voice_error));
            sureView.setText(context.getResources().getString(R.string.dialog_iknow));
            cancelView.setVisibility(View.GONE);
        }else if(type==10){
            titleView.setText(context.getResources().getString(R.string.dialog_change_voice_text_empty));
            sureView.setText(context.getResources().getString(R.string.dialog_iknow));
            cancelView.setVisibility(View.GONE);
        }else if(type==11){
            titleView.setText(context.getResources().getString(R.string.dialog_chose_voice));
            sureView.setText(context.getResources().getString(R.string.dialog_text_chose));
            cancelView.setVisibility(View.GONE);
        }else if(type==12){
            titleView.setText(context.getResources().getString(R.string.dialog_change_voice_record_empty));
            sureView.setText(context.getResources().getString(R.string.dialog_iknow));
            cancelView.setVisibility(View.GONE);
        }else if(type==13){
            titleView.setText(context.getResources().getString(R.string.dialog_remove_one_item));
            sureView.setText(context.getResources().getString(R.string.dialog_sure_del));
            cancelView.setText(context.getResources().getString(R.string.dialog_cancel));
        }else if(type==14){
            titleView.setText(context.getResources().getString(R.string.dialog_rerecord));
            sureView.setText(context.getResources().getString(R.string.dialog_sure));
            cancelView.setText(context.getResources().getString(R.string.dialog_cancel));
        }else if(type==15){
            titleView.setText(context.getResources().getString(R.string.dialog_reinput_text));
            sureView.setText(context.getResources().getString(R.string.tv_text_removeall));
            cancelView.setText(context.getResources().getString(R.string.tv_text_no_removeall));
        }else if(type==16){
            // Unlike the other branches, this title is a literal rather than a string resource, so
            // translating the resources leaves it unchanged.
            titleView.setText("您已退费，需使用请联系客服解决");
            sureView.setText(context.getResources().getString(R.string.dialog_sure));
            cancelView.setVisibility(View.GONE);
        }
        // Both click listeners are attached even when the cancel view is gone. A gone view
        // receives no touches, so nothing is triggered through it.
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void setWindowLayout(){
        Window window =getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        // Full width but only as tall as the content, centred on screen.
        layoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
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
        super.dismiss();
    }

    /**
     * Replaces any previous listener. Passing null turns both buttons into a plain dismiss.
     */
    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Returns early when CommonUtil.isFastClick() is false, so taps rejected by that check
        // neither dismiss the dialog nor reach the listener.
        if (!CommonUtil.isFastClick()){
            return;
        }
        // Dismissed before the callback runs, so a listener that opens another dialog sees this
        // one already closing.
        dismiss();
        if(v.getId() == R.id.tv_public_sure){
            if(listener!=null){
                listener.onConfirm();
            }
        }else if(v.getId()==R.id.tv_public_cancel){
            if(listener!=null){
                listener.onCancel();
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Callback for the two buttons. At most one method runs per accepted click, after the dialog
     * has been dismissed.
     */
    public interface MessageDialogListener {
        void onConfirm();
        void onCancel();
    }
}

/*
 * Shows a two-button prompt whose texts come entirely from its layout, and only the confirm button
 * reaches the caller. Confirm dismisses the dialog and then calls RefuseDialogListener.onConfirm()
 * if a listener was set. Cancel or a touch outside the window just closes it with no callback.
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

public class RefuseDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private TextView titleView;
    private TextView sureView;
    private TextView cancelView;
    private RefuseDialogListener listener;

    public RefuseDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.readfile_refuse_dialog;
    }

    @Override
    protected void init() {
        setWindowLayout();
        setCanceledOnTouchOutside(true);
        bindViews();
        initData();
    }

    private void initData() {
    }

    private void bindViews() {
        titleView= findViewById(R.id.tv_public_title);
        sureView= findViewById(R.id.tv_public_sure);
        cancelView= findViewById(R.id.tv_public_cancel);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void setWindowLayout(){
        Window window =getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        // Sized to its content in both directions, so the layout alone decides how wide the dialog
        // is.
        layoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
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

    public void setListener(RefuseDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks for which CommonUtil.isFastClick() returns false are dropped before any
        // dismissal, so a rejected tap leaves the dialog open.
        if (!CommonUtil.isFastClick()){
            return;
        }
        if(v.getId() == R.id.tv_public_sure){
            // Dismissed before notifying, so the listener runs with this dialog already closing.
            // With a null listener, confirm acts like cancel.
            dismiss();
            if(listener!=null){
                listener.onConfirm();
            }
        }else if(v.getId()==R.id.tv_public_cancel){
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Has no cancel method, so a caller that needs to know about a cancel must register a dismiss
     * listener on the dialog.
     */
    public interface RefuseDialogListener {
        void onConfirm();
    }
}

/*
 * Shows a permission prompt with a confirm and a cancel button, with its texts taken from its own
 * layout. Confirm closes the dialog and then calls PermissionDialogListener.onConfirm() when a
 * listener is set. Cancel and touches outside the window close it without a callback. The click
 * handling matches RefuseDialog line for line; only the layout and the listener type differ.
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

public class SuspensionPermissionDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private TextView titleView;
    private TextView sureView;
    private TextView cancelView;
    private PermissionDialogListener listener;

    public SuspensionPermissionDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.suspension_permission_dialog;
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
        // Wraps content on both axes and centres the window.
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

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click that fails the CommonUtil.isFastClick() check returns before dismiss(), leaving
        // the dialog on screen.
        if (!CommonUtil.isFastClick()){
            return;
        }
        if(v.getId() == R.id.tv_public_sure){
            // Closing first means the listener, which may start another screen, runs after this
            // dialog is on its way out. Without a listener, confirm only closes the dialog.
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
     * Only confirmation is reported; cancel yields no callback.
     */
    public interface PermissionDialogListener {
        void onConfirm();
    }
}

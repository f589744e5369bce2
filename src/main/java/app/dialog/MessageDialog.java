/*
 * Shows a two-button confirmation dialog. The setters only store the title, message and button
 * labels in fields, and onCreate applies them to the views, so they must be called before the
 * first show. Every button dismisses the dialog first and then calls no or ok on the listener.
 * showCloseButton uses a view found in onCreate, so it works only after the dialog has been
 * created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.jisbsq.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
    private Button leftBtn;
    private Button rightBtn;
    private Button leftZoomBtn;
    private Button rightZoomBtn;
    private LinearLayout buttonLayout;
    private LinearLayout zoomLayout;
    /**
     * The listener must be non-null, because onClick calls it without a check.
     */
    private MessageDialogListener listener;
    private String cancelText = "取消";
    private String confirmText = "确定";
    private String messageText = "";
    private String titleText;
    private TextView messageView;
    private TextView titleView;
    private Context context;
    private RelativeLayout closeLayout;

    public MessageDialog(Context context, MessageDialogListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    private void initViews() {
        buttonLayout = findViewById(R.id.msg_dialog_ll);
        zoomLayout = findViewById(R.id.msg_dialog_ll_zoom);
        leftBtn = findViewById(R.id.msg_dialog_left);
        rightBtn = findViewById(R.id.msg_dialog_right);
        leftZoomBtn = findViewById(R.id.msg_dialog_left_zoom);
        rightZoomBtn = findViewById(R.id.msg_dialog_right_zoom);
        titleView = findViewById(R.id.msg_dialog_title);
        closeLayout = findViewById(R.id.msg_dialog_close);
        closeLayout.setOnClickListener(this);
        RelativeLayout backgroundLayout = new RelativeLayout(context);
        backgroundLayout.setBackgroundColor(Color.parseColor("#90141416"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        messageView = findViewById(R.id.msg_dialog_message);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        leftZoomBtn.setOnClickListener(this);
        rightZoomBtn.setOnClickListener(this);
        titleView.setText(titleText);
        leftBtn.setText(cancelText);
        rightBtn.setText(confirmText);
        messageView.setText(messageText);

        //修改颜色
        leftBtn.setTextColor(Color.parseColor("#333333"));
        rightBtn.setTextColor(Color.parseColor("#2b8694"));
        leftZoomBtn.setTextColor(Color.parseColor("#333333"));
        rightZoomBtn.setTextColor(Color.parseColor("#2b8694"));
    }
    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setConfirmText(String text) {
        this.confirmText = text;
    }

    /**
     * This overloads Dialog.setTitle with a String parameter. It only stores the text, and
     * initViews applies it.
     */
    public void setTitle(String titleText) {
        this.titleText = titleText;
    }

    public void setMessage(String messageText) {
        this.messageText = messageText;
    }

    public void showCloseButton() {
        closeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs. The close layout matches neither branch, so
        // it just dismisses without calling the listener.
        dismiss();
        if (v.getId() == R.id.msg_dialog_left || v.getId() == R.id.msg_dialog_left_zoom) {
            listener.no();
        } else if (v.getId() == R.id.msg_dialog_right || v.getId() == R.id.msg_dialog_right_zoom) {
            listener.ok();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because every findViewById there looks in
        // this layout.
        setContentView(R.layout.alertdialog_yuechi);
        initViews();
    }

    public interface MessageDialogListener {
        public void no();
        public void ok();
    }
}

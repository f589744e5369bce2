/*
 * Shows a bottom-anchored consent dialog whose text links to the privacy policy and the user
 * agreement, and reports the user's choice through PrivacyCallback. init sizes the window, blocks
 * the back key and outside taps, and binds both buttons. It also turns each bracketed title in the
 * text into a bold, coloured, clickable span. Either button dismisses the dialog first and then
 * calls onAgree or onCancel.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.utils.CommonUtil;

import base.BaseDialog;
import storage.VoiceConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private TextView contentText;
    private PrivacyCallback listener;
    private TextView agreeButton;
    private TextView cancelButton;

    public PrivacyPolicyDialog(Context context, PrivacyCallback listener) {
        super(context, R.style.DialogTransparent);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Compiles searchString as a regular expression and returns where its n-th match starts; for
     * example, n = 2 in "A《x》B《x》" gives 5. With fewer than n matches the last find fails, and
     * Matcher.start then throws IllegalStateException.
     */
    public static int indexOfNthMatch(String input, String searchString, int n) {
        Pattern pattern = Pattern.compile(searchString);
        Matcher matcher = pattern.matcher(input);
        int count = 0;
        while (matcher.find()) {
            count++;
            if (count == n) {
                break;
            }
        }
        return matcher.start();
    }

    private void setupPrivacyText() {
        SpannableString privacyContentText = new SpannableString(
                context.getResources().getString(R.string.splash_privacy_tips));
        // Passed 1 for the privacy policy and 2 for the user agreement; each call tags the first
        // occurrence of its title.
        applyClickableSpan(
                context,
                privacyContentText,
                context.getResources().getString(R.string.splash_privacy_tips),
                "《隐私政策》", 1, 1);
        applyClickableSpan(
                context,
                privacyContentText,
                context.getResources().getString(R.string.splash_privacy_tips),
                "《用户协议》", 2, 1);
        contentText.setText(privacyContentText);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles would look
        // like links but not respond.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindViews() {
        agreeButton = findViewById(R.id.privacy_agree);
        cancelButton = findViewById(R.id.privacy_cancel);
        contentText = findViewById(R.id.privacy_content);
        agreeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Returning true marks the key as handled, so back-key events are consumed and cannot close
     * the dialog.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public static void applyClickableSpan(Context context, SpannableString spannableString, String privacyText, String substring, int whichAgreement, int whichMatches) {
        // Offsets come from privacyText, so it must match the text the SpannableString was built
        // from, or the spans land in the wrong place.
        final int start = indexOfNthMatch(privacyText, substring, whichMatches);
        final int end = start + substring.length();
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Opens whichever agreement number the caller passed in.
                VoiceConfig.openAgreement(context, whichAgreement);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Runs after the default link styling, so these settings override its underline
                // and colour.
                super.updateDrawState(ds);
                //设置文字样式
                ds.setUnderlineText(false);//去掉下划线
                ds.setFakeBoldText(true);//字体加粗
                ds.setColor( Color.parseColor("#6782FF"));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.splash_privacy_dialog_layout;
    }

    @Override
    protected void init() {
        configureWindow();
        setCanceledOnTouchOutside(false);
        setOnKeyListener(PrivacyPolicyDialog::isBackKey);
        bindViews();
        setupPrivacyText();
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

    @Override
    public void onClick(View v) {
        if (!CommonUtil.isFastClick()){
            return;
        }
        // dismiss is called before the callback, for both buttons.
        dismiss();
        if (v.getId() == R.id.privacy_agree) {
            if(listener != null) listener.onAgree();
        } else if (v.getId() == R.id.privacy_cancel) {
            if(listener != null) listener.onCancel();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // Any exception from showing the window is rethrown unchecked, with the original as
            // its cause.
            throw new RuntimeException(e);
        }

    }

    public interface PrivacyCallback {
        void onAgree();
        void onCancel();
    }
}

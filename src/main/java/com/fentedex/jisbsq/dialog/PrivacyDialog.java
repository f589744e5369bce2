/*
 * Shows a bottom-anchored dialog whose body text, from the splash_privacy_tips string, carries two
 * tappable titles, and reports the user's choice through the nested OnClickListener given to the
 * constructor. init places the window, blocks outside-touch and back-key dismissal, binds the two
 * buttons, then builds the spanned text. setClickSpan finds each title with getCharacterPosition
 * and attaches a style span and a click span to it. Each button click dismisses the dialog before
 * calling onClickAgree or onClickCancel.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.httprequest.retrofit.Constant;
import com.fentedex.jisbsq.utils.CommonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "PrivacyDialog";

    private TextView privacyAgree;
    private TextView privacyCancel;
    private TextView privacyContent;

    private Context mContext;
    /**
     * Supplied only through the constructor and may be null, in which case either button just
     * dismisses the dialog.
     */
    private OnClickListener mOnClickListener;

    public PrivacyDialog(Context context, OnClickListener onClickListener) {
        super(context, R.style.DialogTransparent);
        this.mContext = context;
        this.mOnClickListener = onClickListener;
    }

    @Override
    protected void init() {
        setWindowLocation();
        setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so together with the line above the dialog
        // closes only through its two buttons.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        initView();
        initData();
    }

    private void initView() {
        privacyAgree = findViewById(R.id.privacy_agree);
        privacyCancel = findViewById(R.id.privacy_cancel);
        privacyContent = findViewById(R.id.privacy_content);
        privacyAgree.setOnClickListener(this);
        privacyCancel.setOnClickListener(this);
    }

    private void initData() {
        SpannableString ss = new SpannableString(mContext.getResources().getString(R.string.splash_privacy_tips));
        // Type 1 goes to the first title and type 2 to the second. Number 1 selects each title's
        // first occurrence in the text, so both titles must occur in the string or
        // getCharacterPosition throws.
        setClickSpan(mContext,ss,mContext.getResources().getString(R.string.splash_privacy_tips),"《隐私政策》",1,1);
        setClickSpan(mContext,ss,mContext.getResources().getString(R.string.splash_privacy_tips),"《用户协议》",2,1);
        privacyContent.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the titles
        // render styled but do nothing when tapped.
        privacyContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //打开用户隐私政策和使用协议
    public static void setClickSpan(Context mContext,SpannableString ss, String regexString, String spanString, int type,int number) {
        // regexString is the full text and spanString the title, passed in getCharacterPosition's
        // (string, regex) order. Example: a six-character title first found at index 10 gives the
        // range [10, 16).
        int startIndex = getCharacterPosition(regexString,spanString,number);//开始位置
        int endIndex = spanString.length()+startIndex;//加上字符串长度
        // Typeface.NORMAL adds no weight; the bold look comes from setFakeBoldText in
        // updateDrawState below.
        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
        ss.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // mContext and type are captured per span, so each title passes its own type to
                // Constant.skipUserAgreementActivity.
                Constant.skipUserAgreementActivity(mContext,type);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(Color.parseColor("#6782FF"));
            }
        };
        ss.setSpan(clickableSpan, startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //截取字符串出现第几次的位置
    public static int getCharacterPosition(String string,String regex,int number){
        // The title is compiled as a pattern, not matched as literal text. The loop stops at the
        // number-th match; with fewer matches, or number below 1, find ends false and start()
        // throws IllegalStateException.
        Matcher matcher = Pattern.compile(regex).matcher(string);
        int matchCount = 0;
        while(matcher.find()) {
            matchCount++;
            if(matchCount == number){
                break;
            }
        }
        return matcher.start();

    }


    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
    }


    @Override
    public void onClick(View v) {
        // When CommonUtil.isFastClick() returns false the tap is ignored entirely; otherwise the
        // dialog is dismissed before the listener runs.
        if (!CommonUtil.isFastClick()) return;
        dismiss();
        if (v.getId() == R.id.privacy_agree) {
            if (mOnClickListener != null) {
                mOnClickListener.onClickAgree();
            }
        } else if (v.getId() == R.id.privacy_cancel) {
            if (mOnClickListener != null) {
                mOnClickListener.onClickCancel();
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.splash_privacy_dialog_layout;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            // Any exception from super.show() is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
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

        void onClickAgree();
    }
}

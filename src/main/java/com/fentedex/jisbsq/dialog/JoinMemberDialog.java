/*
 * Shows a membership purchase offer for the first item of a goods list, with a countdown, a
 * payment-method choice, agreement links and a buy button. The countdown deadline is stored
 * through SPUtils, and a handler refreshes the timer views every 20 ms from that stored value
 * until minutes and seconds both reach zero, then closes the dialog. Buying may first need the
 * protocol checkbox ticked and a login. The result is then handed to the caller's OnClickListener
 * through goPayMoney with the chosen payType. closeView is called when the user declines or the
 * timer runs out.
 */
package com.fentedex.jisbsq.dialog;

import android.annotation.SuppressLint;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.bean.GoodsListBean;
import com.fentedex.jisbsq.httprequest.retrofit.Constant;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

//成为会员
public class JoinMemberDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Views for the countdown display and the current price, filled from the handler and initView.
     */
    private TextView memberMinute, memberSecond, memberMillisecond, priceTitle, nowPrice;
    private ImageView closeBtn;
    private TextView buyLaterBtn, buyBtn, membershipDescription, serviceText;
    private OnClickListener mOnClickListener;
    private int statusBarColor;
    /**
     * 1 is the value the pay_wx row selects and 2 the value pay_ali selects; it is passed
     * unchanged to goPayMoney.
     */
    private int payType = 1;
    private RelativeLayout payWx, payAli;
    private CheckBox wxCheckbox, zfbCheckbox, cbProtocol;
    private Context mContext;
    private GoodsListBean goodsBean;
    /**
     * Non-null only while a login dialog created here exists; its dismiss listener clears it,
     * which is what lets showLoginDialog open a new one later.
     */
    private DialogLoginUser dialogLoginUser;
    private LinearLayout llService;

    public JoinMemberDialog(Context context, GoodsListBean goodsBean) {
        super(context, R.style.DialogTransparent);
        mContext = context;
        this.goodsBean = goodsBean;
    }

    @Override
    protected void init() {
        // The window is sized and centred before views are looked up and the countdown starts.
        setWindowLocation();
        setCanceledOnTouchOutside(true);
        initView();
        initData();
    }

    private void initView() {
        // Only element 0 of goodsBean.getResult() is read here and below, so the result list must
        // hold at least one item or these lines throw.
        TextView oldPrice = findViewById(R.id.perpetual_old_money);
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice.setText("原价¥" + goodsBean.getResult().get(0).getOPrice());
        nowPrice = findViewById(R.id.now_month_price);
        nowPrice.setText("¥" + goodsBean.getResult().get(0).getPrice());
        priceTitle = findViewById(R.id.now_month_price_title);
        memberMinute = findViewById(R.id.member_minute);
        memberSecond = findViewById(R.id.member_second);
        memberMillisecond = findViewById(R.id.member_millisecond);
        serviceText = findViewById(R.id.agreement_tips_text);
        closeBtn = findViewById(R.id.close_btn);
        buyLaterBtn = findViewById(R.id.buy_later_btn);
        buyBtn = findViewById(R.id.buy_btn);
        membershipDescription = findViewById(R.id.membership_description);
        buyBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        buyLaterBtn.setOnClickListener(this);

        // The description repeats the same first-item price shown in nowPrice.
        membershipDescription.setText("尊享新人体验计划，解锁全部高级功能，仅需"
                + goodsBean.getResult().get(0).getPrice() + "元可升级为永久会员。");

        String allText = mContext.getString(R.string.member_bottom_service);
        SpannableString sp = new SpannableString(allText);
        // The last argument is the agreement type forwarded to Constant.skipUserAgreementActivity:
        // 2 for the user agreement link and 3 for the membership service link.
        setClickSpan(mContext, sp, allText, "《用户协议》", 2);
        setClickSpan(mContext, sp, allText, "《会员服务协议》", 3);
        serviceText.setText(sp);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the links
        // render but do nothing.
        serviceText.setMovementMethod(LinkMovementMethod.getInstance());

        llService = findViewById(R.id.ll_service);
        cbProtocol = findViewById(R.id.cb_protocol);
        // The protocol checkbox is made visible only when this channel check passes; the same
        // check in onClick decides whether it must be ticked.
        if (CommonUtil.isHuaweiChannel(mContext)) {
            cbProtocol.setVisibility(View.VISIBLE);
        }

        payWx = findViewById(R.id.pay_wx);
        payAli = findViewById(R.id.pay_ali);
        wxCheckbox = findViewById(R.id.wx_checkbox);
        zfbCheckbox = findViewById(R.id.zfb_checkbox);
        // Both checkboxes only show state; taps go to the surrounding rows, which set payType and
        // flip the boxes together.
        zfbCheckbox.setClickable(false);
        wxCheckbox.setClickable(false);
        payWx.setOnClickListener(this);
        payAli.setOnClickListener(this);
    }

    private void initData() {
        // A stored deadline of 0 or one already in the past is replaced and saved. A deadline
        // still in the future is reused, so reopening the dialog before it passes continues the
        // same countdown instead of restarting it.
        Long millisecond = SPUtils.getCountdownTime(mContext);
        long currentTime = System.currentTimeMillis();
        if (millisecond == 0 || millisecond < currentTime) {
            millisecond = CommonUtil.getTenMinLaterTime();
            SPUtils.putCountDownTime(mContext, millisecond);
        }
        // Starts the tick loop; each message re-reads the stored deadline, so the local value here
        // is not passed on.
        mHandler.sendEmptyMessage(0);
    }

    private void setWindowLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buy_later_btn || view.getId() == R.id.close_btn) {
            if (mOnClickListener != null) {
                mOnClickListener.closeView();
            }
        } else if (view.getId() == R.id.buy_btn) {
            // With the box unticked on a channel that needs it, the row shakes between -10 and 10
            // px (one run plus 3 repeats, 100 ms each) and a confirmation dialog opens. Confirming
            // it ticks the box and buys; otherwise nothing further happens.
            if (!cbProtocol.isChecked() && CommonUtil.isHuaweiChannel(mContext)) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(llService, "translationX",-10, 10);
                animator.setDuration(100);
                animator.setRepeatCount(3);
                animator.start();
                HwBuyServiceDialog hwBuyServiceDialog = new HwBuyServiceDialog(mContext);
                hwBuyServiceDialog.setOnClickListener(() -> {
                    cbProtocol.setChecked(true);
                    clickBuyBtn();
                });
                hwBuyServiceDialog.show();
            } else {
                clickBuyBtn();
            }
        } else if (view.getId() == R.id.pay_wx) {
            payType = 1;
            zfbCheckbox.setChecked(false);
            wxCheckbox.setChecked(true);
        } else if (view.getId() == R.id.pay_ali) {
            payType = 2;
            zfbCheckbox.setChecked(true);
            wxCheckbox.setChecked(false);
        }
    }

    private void clickBuyBtn() {
        // Payment goes ahead directly when the audit permission state is 1 or the stored user has
        // a bound phone; any other case asks for login first.
        if (SPUtils.getAuditPermState(mContext) == 1 || UserInfoManager.getInstance().getUserBean(mContext).getIsbindPhone() == 1) {
            if (mOnClickListener != null) {
                mOnClickListener.goPayMoney(goodsBean, payType);
            }
        } else {
            showLoginDialog();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long millisecond = SPUtils.getCountdownTime(mContext);
            CommonUtil.getDetailDiffTimes(millisecond, (minute, second, millisecond1) -> {
                memberMinute.setText(minute + "");
                memberSecond.setText(second + "");
                memberMillisecond.setText(millisecond1 + "");

                if (minute == 0 && second == 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    dismiss();
                    if (mOnClickListener != null) {
                        mOnClickListener.closeView();
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 20);
                }
            });
            return false;
        }
    });

    @Override
    protected int getContentViewId() {
        return R.layout.join_member_layout;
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

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * Finds the first occurrence of replaceText in allText and covers exactly that range with a
     * normal-style span and a clickable span. For example, if the phrase starts at index 5 and is
     * 6 characters long, the range is 5 to 11.
     */
    private static void setClickSpan(Context mContext, SpannableString sp, String allText, String replaceText, int type) {
        int start = CommonUtil.getCharacterPosition(allText, replaceText, 1);
        int end = start + replaceText.length();
        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
        sp.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Constant.skipUserAgreementActivity(mContext, type);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);       // 去除超链接的下划线
                // The hard-coded blue replaces the link colour that super.updateDrawState applied.
                ds.setColor(Color.parseColor("#0D53FE"));  //设置字体颜色
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void showLoginDialog() {
        // Avoids stacking a second login dialog while one is already showing.
        if (dialogLoginUser != null && dialogLoginUser.isShowing())
            return;
        dialogLoginUser = new DialogLoginUser(mContext);
        dialogLoginUser.show();
        dialogLoginUser.setOnClickListener(new DialogLoginUser.onClickListener() {
            @Override
            public void onClickLoginSuccess() {
                // User info is refreshed after login, and then payment continues with the goods
                // and payType held by this dialog.
                UserInfoManager.getInstance().initUserInfo(mContext, null);
                if (mOnClickListener != null) {
                    mOnClickListener.goPayMoney(goodsBean, payType);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        dialogLoginUser.setOnDismissListener(dialog -> dialogLoginUser = null);
    }

    /**
     * Implemented by the caller: goPayMoney starts payment for the chosen method, and closeView
     * handles the user declining or the timer expiring.
     */
    public interface OnClickListener {
        void goPayMoney(GoodsListBean goodsBean, int payType);

        void closeView();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}

/*
 * Shows a membership purchase offer. Prices and the description come from the first goods item, a
 * countdown runs toward a deadline kept in SPUtils, and the user's choice goes back through
 * PurchaseListener. init sets up the window and views before it starts the countdown, so every
 * view exists before the handler writes to it. A purchase needs either audit permission state 1 or
 * a bound phone; otherwise a LoginDialog opens, and onPurchase fires when login succeeds. On the
 * Huawei channel, an unticked protocol box shakes the service row and opens an agreement dialog,
 * and confirming it ticks the box and retries the purchase.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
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

import base.BaseDialog;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.GoodsListBean;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.PayWayViewHelper;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

import storage.VoiceConfig;

public class JoinMemberDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private PurchaseListener listener;
    private GoodsListBean goods;
    private RelativeLayout payWxLayout;
    private RelativeLayout payAliLayout;
    private CheckBox wxCheckbox;
    private CheckBox zfbCheckbox;
    private TextView nowMonthPrice;
    private TextView nowMonthPriceTitle;
    private TextView membershipDescription;
    private ImageView closeBtn;
    private TextView minuteView;
    private TextView secondView;
    private TextView millisecondView;
    private TextView agreementText;
    private TextView buyBtn;
    private TextView buyLaterBtn;
    private LinearLayout serviceLayout;
    private CheckBox protocolCheck;
    /**
     * The reference stops showLoginDialog from stacking a second login dialog while one is
     * showing, and it is cleared when that dialog is dismissed.
     */
    private LoginDialog loginDialog;
    // 支付方式  1 微信 2 支付宝
    private int payWay = 1;

    public JoinMemberDialog(Context context, GoodsListBean goods) {
        super(context, R.style.DialogTransparent);
        this.context = context;
        this.goods = goods;
    }


// 倒数计时

    private Handler countdownHandler = new Handler((msg) -> {
        // Each tick rereads the stored deadline and hands it to CommonUtil, which calls back with
        // minute, second and millisecond values for the three views.
        CommonUtil.getDetailDiffTimes(SPUtils.getCountdownTime(context), (minute, second, millisecond) -> {
            minuteView.setText(minute + "");
            secondView.setText(second + "");
            millisecondView.setText(millisecond + "");
            // Milliseconds are not checked, so the countdown ends once less than a second is left.
            // It stops the ticks, closes the dialog and reports onLater, as if the user had
            // declined.
            if (minute == 0 && second == 0) {
                this.countdownHandler.removeCallbacksAndMessages(null);
                dismiss();
                if (listener != null) listener.onLater();
            } else {
                // A new tick is posted every 20 ms so the millisecond field keeps moving, and the
                // loop runs until the countdown ends or dismiss removes the pending messages.
                this.countdownHandler.sendEmptyMessageDelayed(0, 20);
            }
        });
        // Returning false lets the Handler's own handleMessage run as well, and for this plain
        // Handler that does nothing.
        return false;
    });

    private void tryPay() {
        // The purchase goes straight to the listener when the audit permission state is 1 or the
        // user's phone is bound. Otherwise the user has to log in first.
        if (SPUtils.getAuditPermState(context) == 1 || UserInfoManager.getInstance().getUserBean(context).getIsbindPhone() == 1) {
            if (listener != null) listener.onPurchase(goods, payWay);
        } else {
            showLoginDialog();
        }
    }

    private void startCountdown() {
        long countDownTime = SPUtils.getCountdownTime(context);
        long currentTimeMillis = System.currentTimeMillis();
        // Only a missing (0) or past deadline is replaced with one from getTenMinLaterTime. An
        // unexpired deadline survives reopening the dialog, so the countdown resumes instead of
        // restarting.
        if (countDownTime == 0 || countDownTime < currentTimeMillis) {
            Long tenMinLaterTime = CommonUtil.getTenMinLaterTime();
            SPUtils.putCountDownTime(context, tenMinLaterTime);
        }
        // The first message is sent with no delay, so the digits fill in right away and each later
        // tick schedules the next.
        countdownHandler.sendEmptyMessage(0);
    }

    private void initViews() {
        // 设置原价
        TextView priceText = findViewById(R.id.perpetual_old_money);
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加上删除线
        // All three price texts read element 0 of the goods list, so the list needs at least one
        // item before the dialog is shown.
        priceText.setText("原价¥" + goods.getResult().getList().get(0).getOPrice());

        nowMonthPrice = findViewById(R.id.now_month_price);
        nowMonthPrice.setText("¥" + goods.getResult().getList().get(0).getPrice());

        nowMonthPriceTitle = findViewById(R.id.now_month_price_title);

        minuteView = findViewById(R.id.member_minute);
        secondView = findViewById(R.id.member_second);
        millisecondView = findViewById(R.id.member_millisecond);
        agreementText = findViewById(R.id.agreement_tips_text);
        closeBtn = findViewById(R.id.close_btn);
        buyLaterBtn = findViewById(R.id.buy_later_btn);
        buyBtn = findViewById(R.id.buy_btn);
        membershipDescription = findViewById(R.id.membership_description);
        buyBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        buyLaterBtn.setOnClickListener(this);
        membershipDescription.setText("尊享新人体验计划，解锁全部高级功能，仅需" + goods.getResult().getList().get(0).getPrice() + "元可升级为永久会员。");
        String serviceText = context.getString(R.string.member_bottom_service);
        SpannableString spannableString = new SpannableString(serviceText);
        // The last argument is the agreement type passed to VoiceConfig.openAgreement when the
        // link is tapped: 2 for the user agreement and 3 for the membership service agreement.
        setClickableLink(context, spannableString, serviceText, "《用户协议》", 2);
        setClickableLink(context, spannableString, serviceText, "《会员服务协议》", 3);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        serviceLayout = findViewById(R.id.ll_service);
        protocolCheck = findViewById(R.id.cb_protocol);
        // The protocol checkbox appears only on the Huawei channel, matching the check in onClick,
        // which enforces the protocol only there.
        if (CommonUtil.isHuaweiChannel(context)) protocolCheck.setVisibility(View.VISIBLE);

        payWxLayout = findViewById(R.id.pay_wx);
        payAliLayout = findViewById(R.id.pay_ali);
        wxCheckbox = findViewById(R.id.wx_checkbox);
        zfbCheckbox = findViewById(R.id.zfb_checkbox);
        // The checkboxes ignore taps, so clicks reach the enclosing layouts, whose onClick keeps
        // payWay and both boxes in step.
        zfbCheckbox.setClickable(false);
        wxCheckbox.setClickable(false);
        payWxLayout.setOnClickListener(this);
        payAliLayout.setOnClickListener(this);
        // PayWayViewHelper picks the initial payment method from the goods result and returns it,
        // replacing the default of 1.
        payWay = PayWayViewHelper.apply(goods.getResult(), payWxLayout, payAliLayout, wxCheckbox, zfbCheckbox, buyBtn);
    }

    private void agreeAndPay() {
        // The box is ticked before the retry, so a later tap on buy passes the protocol check
        // without prompting again.
        protocolCheck.setChecked(true);
        tryPay();
    }

    private void onLoginDialogDismiss(DialogInterface dialogInterface) {
        loginDialog = null;
    }

    private static void setClickableLink(Context context, SpannableString spannableString, String fullText, String clickPart, int agreementType) {
        // The end index comes from the length of clickPart, so both spans cover exactly the
        // bracketed title found in the text.
        int start = CommonUtil.getCharacterPosition(fullText, clickPart, 1);
        int end = start + clickPart.length();

        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加点击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                VoiceConfig.openAgreement(context, agreementType);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);  // 去掉下划线
                ds.setColor(Color.parseColor("#0D53FE"));  // 设置字体颜色
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The dialog is full width, as tall as its content, and centred on screen.
     */
    private void setWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    private void showLoginDialog() {
        // Tapping buy again while login is showing does nothing, instead of opening a second login
        // dialog.
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        loginDialog = new LoginDialog(context);
        loginDialog.show();
        loginDialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess() {
                // User info is refreshed first, then the purchase goes ahead with whatever payWay
                // is selected when login succeeds.
                UserInfoManager.getInstance().initUserInfo(context, null);
                if (listener != null) listener.onPurchase(goods, payWay);
            }

            @Override
            public void onLoginCancel() {

            }
        });
        // Clearing the reference on dismiss lets the next tap create a fresh login dialog.
        loginDialog.setOnDismissListener(dialog -> onLoginDialogDismiss(dialog));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.join_member_layout;
    }

    @Override
    protected void init() {
        // The views are found before the countdown starts, because the first tick writes to the
        // minute, second and millisecond views.
        setWindowLayout();
        setCanceledOnTouchOutside(true);
        initViews();
        startCountdown();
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
        // Pending ticks are removed before closing so the handler cannot update views or dismiss
        // again afterwards. This runs both for user dismissal and when the countdown ends.
        countdownHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy_later_btn || v.getId() == R.id.close_btn) {
            // Close and later do not dismiss the dialog here; the caller's onLater decides what
            // happens next.
            if (listener != null) listener.onLater();
        } else if (v.getId() == R.id.buy_btn) {
            if (!protocolCheck.isChecked() && (CommonUtil.isHuaweiChannel(context))) {
                // 执行平移动画
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(serviceLayout, "translationX", -10f, 10f);
                objectAnimator.setDuration(100);//动画时长
                objectAnimator.setRepeatCount(3);
                objectAnimator.start();

                ServiceAgreementDialog serviceAgreementDialog = new ServiceAgreementDialog(context);
                // Confirming in the agreement dialog runs agreeAndPay, which ticks the box and
                // then calls tryPay.
                serviceAgreementDialog.setListener(this::agreeAndPay);
                serviceAgreementDialog.show();
            } else {
                tryPay();
            }
        } else if (v.getId() == R.id.pay_wx) {
            // Each payment row sets payWay and both checkboxes together, so the value sent with
            // onPurchase always matches the ticked box.
            payWay = 1;
            zfbCheckbox.setChecked(false);
            wxCheckbox.setChecked(true);
        } else if (v.getId() == R.id.pay_ali) {
            payWay = 2;
            zfbCheckbox.setChecked(true);
            wxCheckbox.setChecked(false);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public interface PurchaseListener {
        /**
         * payWay is 1 for WeChat and 2 for Alipay, the same values as the field.
         */
        void onPurchase(GoodsListBean goods, int payWay);

        void onLater();
    }
}

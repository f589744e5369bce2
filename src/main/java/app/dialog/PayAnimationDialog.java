/*
 * Plays a staged promotional animation in a full-screen dialog, then shows a membership offer with
 * a live expiry countdown. Views are bound in init, but the animation chain starts only the first
 * time the window gains focus. One sequential AnimatorSet runs twelve stages. First, the first
 * layout pops up and its price rolls. It then shrinks away while the second layout appears. The
 * second layout scales, its price rolls, and an aperture ring expands. Finally the third layout
 * appears, stores an expiry time and starts the Handler-driven countdown. The countdown or the
 * claim button closes the dialog. dismiss stops the timer and both endlessly repeating animators,
 * and AnimationCallback reports closing and the end of the aperture stage.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.VoiceApplication;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.view.NumberRollView;

import base.BaseDialog;

public class PayAnimationDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout layoutFirst;
    private RelativeLayout layoutSecond;
    private RelativeLayout layoutThird;

    private ImageView lightImage;//光
    /**
     * Kept as a field because it repeats without end and dismiss must cancel it; it stays null
     * until startAnimations runs.
     */
    private ObjectAnimator lightRotation;
    private ImageView starImage;//星星
    private ImageView giftTopImage;//礼物
    private RelativeLayout priceContainer;//原价1格
    private TextView styleText;
    private NumberRollView priceRoll;
    private TextView price3Text;
    private RelativeLayout layoutPrice;//现价1格
    private ImageView apertureImage;//光圈
    private ImageView takeMemberButton;//领取会员按钮
    private TextView nowPriceText;//现价2格
    private NumberRollView nowPriceRoll;//现价2格数字
    /**
     * Set on the first focus gain so the animation chain runs once per dialog, even if focus is
     * later lost and regained.
     */
    private boolean started;
    private TextView oldPriceText;
    /**
     * Endless pulse on the claim button and the last stage of the chain; held so dismiss can
     * cancel it.
     */
    private AnimatorSet pulseSet;
    private Context context;
    private TextView expirationText;
    /**
     * Optional; every call site checks it for null before calling it.
     */
    private AnimationCallback listener;
    public PayAnimationDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    //处理计时
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonUtil.getHourDetailDiffTimes(SPUtils.getRedBacketTime(context), (hour, min, second) ->updateCountdown(hour, min, second));
            return false;
        }

        private void updateCountdown(long hour, long min, long second) {
            expirationText.setText(hour + ":" + min + ":" + second + " 过期");
            // Closes once hours and minutes are both zero, ignoring seconds. For example, 0:1:30
            // keeps ticking, while 0:0:45 dismisses at once.
            if (hour == 0 && min == 0) {
                // Clears any queued tick before dismissing so no update runs after the dialog
                // closes.
                timerHandler.removeCallbacksAndMessages(null);
                dismiss();
                if(listener != null) listener.onClose();
            } else {
                // Re-posts itself one second later; the loop stops only in the branch above or in
                // dismiss.
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    });

    //设置背景暗度
    private void setDimAmount(float alpha) {
        Window window = getWindow();
        // The edited attributes must be written back with setAttributes for the new dim value to
        // take effect; the offer stage calls this with 0.6.
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = alpha;
        window.setAttributes(params);
    }

    //开始执行一系列的动画
    private void startAnimations() {
        //1 放大弹出
        ObjectAnimator scaleXOpen = ObjectAnimator.ofFloat(layoutFirst, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleYOpen = ObjectAnimator.ofFloat(layoutFirst, "scaleY", 0.2f, 1f);
        scaleXOpen.setDuration(600);
        scaleYOpen.setDuration(600);
        // Stage 1: the first layout grows from 20% to full size over 600 ms.
        AnimatorSet popupSet  = new AnimatorSet();
        popupSet.playTogether(scaleXOpen, scaleYOpen);

        //2 gift上下移动
        ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(giftTopImage, "translationY", 0, -CommonUtil.dp2px(context, 18));
        // Stage 2: the gift lid rises 18 dp in 350 ms; the price-box stage brings it back down
        // later.
        moveUpAnim.setDuration(350);

        // Built here but started from moveUpAnim's start callback, so the light begins spinning
        // with stage 2. One turn takes 10 s at constant speed and repeats until dismiss cancels
        // it.
        lightRotation = ObjectAnimator.ofFloat(lightImage, "rotation", 0f, 360f);
        lightRotation.setDuration(10000);
        lightRotation.setInterpolator(new LinearInterpolator());
        lightRotation.setRepeatCount(ObjectAnimator.INFINITE);
        moveUpAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                lightRotation.start();
            }
        });

        //3 价格框放大
        ObjectAnimator  priceBoxAnimX = ObjectAnimator.ofFloat(priceContainer, "scaleX", 0f, 1f);
        // Stage 3: the original-price box grows from zero while sliding down from dp_100 above its
        // place, all over 700 ms.
        ObjectAnimator priceBoxAnimY = ObjectAnimator.ofFloat(priceContainer, "scaleY", 0f, 1f);
        priceBoxAnimX.setDuration(700);
        priceBoxAnimY.setDuration(700);
        ObjectAnimator priceBoxAnimT = ObjectAnimator.ofFloat(priceContainer, "translationY",
                -context.getResources().getDimension(R.dimen.dp_100), 0);
        priceBoxAnimT.setDuration(700);
        // 动画播放
        AnimatorSet  priceBoxSet = new AnimatorSet();
        priceBoxSet.playTogether(priceBoxAnimX, priceBoxAnimY, priceBoxAnimT);
        priceBoxSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible only when its stage starts, so it stays hidden during the earlier
                // stages.
                priceContainer.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Returns the gift lid from -18 dp to rest, mirroring the stage-2 rise; it runs
                // outside the sequence, alongside the price roll.
                ObjectAnimator moveDown = ObjectAnimator.ofFloat(giftTopImage, "translationY", -CommonUtil.dp2px(context, 18), 0);
                moveDown.setDuration(350);
                moveDown.start();
                // The roll and its follow-up slide start from a callback, so the sequence moves on
                // to the star stage without waiting for them.
                priceRoll.rollTo(29, VoiceApplication.vipPeriod+2, 1800, new NumberRollView.RollEndListener() {
                    @Override
                    public void onEnd() {
                        // Once the roll reports its end, the rolled number and price3Text slide
                        // left by dp_25 together in 300 ms.
                        ObjectAnimator rollMoveLeft1 = ObjectAnimator.ofFloat(priceRoll, "translationX", 1,-context.getResources().getDimension(R.dimen.dp_25));
                        ObjectAnimator rollMoveLeft2 = ObjectAnimator.ofFloat(price3Text, "translationX", 1, -context.getResources().getDimension(R.dimen.dp_25));

                        rollMoveLeft1.setDuration(300);
                        rollMoveLeft2.setDuration(300);
                        AnimatorSet rollMove = new AnimatorSet();
                        rollMove.playTogether(rollMoveLeft1, rollMoveLeft2);
                        rollMove.start();
                    }
                });
            }
        });

        //star 闪烁
        ObjectAnimator starAlpha = ObjectAnimator.ofFloat(starImage, "alpha", 0, 0.5f, 1f);
        starAlpha.setDuration(550);
        // Three repeats after the first run give four fades from 0 to 1, about 2.2 s (4 × 550 ms)
        // before the next stage.
        starAlpha.setRepeatCount(3);
        starAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Shown at its stage start so the star stays hidden until it flashes.
                starImage.setVisibility(View.VISIBLE);
            }
        });

        // 所有的一块运动
        ObjectAnimator  hideScaleXAnim = ObjectAnimator.ofFloat(layoutFirst, "scaleX", 1f, 0.2f);
        ObjectAnimator  hideScaleYAnim = ObjectAnimator.ofFloat(layoutFirst, "scaleY", 1f, 0.2f);
        hideScaleXAnim.setDuration(650);
        hideScaleYAnim.setDuration(650);
        // Both offsets are read when startAnimations runs. The vertical one is the gap between the
        // tops of the second and first layouts, so the first layout travels toward the second as
        // it shrinks to 20%, drifts dp_50 left and fades over 650 ms.
        ObjectAnimator  hideTAnimY = ObjectAnimator.ofFloat(layoutFirst, "translationY",
                0, layoutSecond.getTop()-layoutFirst.getTop());
        ObjectAnimator  hideTAnimX = ObjectAnimator.ofFloat(layoutFirst, "translationX",
                0, -context.getResources().getDimension(R.dimen.dp_50));
        hideTAnimY.setDuration(650);
        hideTAnimX.setDuration(650);
        final ObjectAnimator  hideAlphaAnim = ObjectAnimator.ofFloat(layoutFirst, "alpha", 1f, 0);
        hideAlphaAnim.setDuration(650);

        AnimatorSet  set = new AnimatorSet();
        set.play(hideScaleXAnim).with(hideScaleYAnim).with(hideTAnimY).with(hideTAnimX).with(hideAlphaAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The second layout appears as the first starts leaving, so both are on screen
                // during the move; the first is hidden only at the end.
                layoutSecond.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                layoutFirst.setVisibility(View.INVISIBLE);

            }
        });

       //4 2的放大

        ObjectAnimator  scaleXAnim = ObjectAnimator.ofFloat(layoutSecond, "scaleX", 1f, 1.3f);
        // Stage 6: the second layout slowly grows to 130% over 2300 ms while its current price
        // rolls.
        ObjectAnimator  scaleYAnim = ObjectAnimator.ofFloat(layoutSecond, "scaleY", 1f, 1.3f);
        scaleXAnim.setDuration(2300);
        scaleYAnim.setDuration(2300);
        AnimatorSet  scaleUpSet = new AnimatorSet();
        scaleUpSet.playTogether(scaleXAnim, scaleYAnim);
        scaleUpSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The roll starts with this stage. When it ends, nowPriceRoll and nowPriceText
                // slide left by dp_13 together in 300 ms.
                nowPriceRoll.rollTo(29, VoiceApplication.vipPeriod+2, 1800,
                        new NumberRollView.RollEndListener() {
                    @Override
                    public void onEnd() {
                        ObjectAnimator rollMoveLeft1 = ObjectAnimator.ofFloat(nowPriceRoll, "translationX", 1,
                                -context.getResources().getDimension(R.dimen.dp_13));
                        ObjectAnimator rollMoveLeft2 = ObjectAnimator.ofFloat(nowPriceText, "translationX", 1,
                                -context.getResources().getDimension(R.dimen.dp_13));

                        rollMoveLeft1.setDuration(300);
                        rollMoveLeft2.setDuration(300);
                        AnimatorSet rollMove = new AnimatorSet();
                        rollMove.playTogether(rollMoveLeft1, rollMoveLeft2);
                        rollMove.start();
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        // 价格框晃动后缩放动画
        ObjectAnimator  wobbleScaleXAnim = ObjectAnimator.ofFloat(layoutPrice, "scaleX",
                1, 1.2f, 1, 0.8f, 1f);
        // The current-price box swells to 120%, returns to 100%, dips to 80% and returns to 100%
        // across 450 ms, with the keyframes spread evenly over that time.
        ObjectAnimator  wobbleScaleYAnim = ObjectAnimator.ofFloat(layoutPrice, "scaleY",
                1, 1.2f, 1, 0.8f, 1f);
        wobbleScaleXAnim.setDuration(450);
        wobbleScaleYAnim.setDuration(450);
        AnimatorSet  scaleWobbleSet = new AnimatorSet();
        scaleWobbleSet.playTogether(wobbleScaleXAnim, wobbleScaleYAnim);
        scaleWobbleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        // 恢复原比例
        ObjectAnimator  recoverScaleXAnim = ObjectAnimator.ofFloat(layoutSecond, "scaleX", 1.3f, 1f);
        ObjectAnimator  recoverScaleYAnim = ObjectAnimator.ofFloat(layoutSecond, "scaleY", 1.3f, 1f);
        recoverScaleXAnim.setDuration(250);
        recoverScaleYAnim.setDuration(250);
        AnimatorSet  recoverScaleSet = new AnimatorSet();
        // Scales from 1.3 back to 1, matching the value where scaleUpSet ended.
        recoverScaleSet.playTogether(recoverScaleXAnim, recoverScaleYAnim);
        //光圈展开动画
        ObjectAnimator  apertureXAnimator = ObjectAnimator.ofFloat(apertureImage, "scaleX", 0f, 1f);
        ObjectAnimator  apertureYAnimator = ObjectAnimator.ofFloat(apertureImage, "scaleY", 0f, 1f);
        apertureXAnimator.setDuration(600);
        apertureYAnimator.setDuration(600);
        AnimatorSet  apertureSet = new AnimatorSet();
        apertureSet.playTogether(apertureXAnimator, apertureYAnimator);
        // 光圈展开后隐藏并通知回调
        apertureSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hidden again at its end so the ring does not stay on screen; the callback then
                // lets the owner act before the second layout fades out.
                apertureImage.setVisibility(View.GONE);
                if(listener != null) listener.onApertureFinished();
            }
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                apertureImage.setVisibility(View.VISIBLE);
            }
        });

        // Stage 10: the second layout fades out over 500 ms before the third layout appears.
        final ObjectAnimator  recoverAlphaAnim = ObjectAnimator.ofFloat(layoutSecond, "alpha", 1f, 0);
        recoverAlphaAnim.setDuration(500);
        //5领取会员

        // 所有的一块变
        ObjectAnimator  showScaleXAnim = ObjectAnimator.ofFloat(layoutThird, "scaleX", 0.2f, 1f);
        ObjectAnimator  showScaleYAnim = ObjectAnimator.ofFloat(layoutThird, "scaleY", 0.2f, 1f);
        showScaleXAnim.setDuration(650);
        showScaleYAnim.setDuration(650);

        AnimatorSet  showAniSet = new AnimatorSet();
        // Stage 11: the third layout grows from 20% to full size over 650 ms.
        showAniSet.playTogether(showScaleXAnim, showScaleYAnim);
        showAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The backdrop darkens as the offer appears.
                setDimAmount(0.6f);
                layoutThird.setVisibility(View.VISIBLE);
                long currentBlackmarTime = 0;
                currentBlackmarTime = SPUtils.getRedBacketTime(context);
                long currentTime = System.currentTimeMillis();
                // A new expiry is stored only when none exists (0) or the stored one has passed.
                // Reopening the dialog before expiry therefore resumes the same countdown.
                if (currentBlackmarTime == 0 ||currentBlackmarTime < currentTime){
                    Long backmarkTimeLong = CommonUtil.getTenHourLaterTime();
                    SPUtils.putRedBacketTime(context ,backmarkTimeLong);
                }
                // Immediate first tick; updateCountdown keeps the loop going from here.
                timerHandler.sendEmptyMessage(0);
            }
        });

        // 拿会员的按钮动画
        ObjectAnimator  wobbleScaleXAnimator = ObjectAnimator.ofFloat(takeMemberButton, "scaleX",
                1, 1.1f, 0.9f, 1f);
        ObjectAnimator  wobbleScaleYAnimator = ObjectAnimator.ofFloat(takeMemberButton, "scaleY",
                1, 1.1f, 0.9f, 1f);
        wobbleScaleXAnimator.setDuration(1000);
        wobbleScaleYAnimator.setDuration(1000);
        wobbleScaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        wobbleScaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Stage 12: the claim button pulses 1.0, 1.1, 0.9, 1.0 every second forever, so this last
        // stage and the whole sequence never finish.
        pulseSet = new AnimatorSet();
        pulseSet.playTogether(wobbleScaleXAnimator, wobbleScaleYAnimator);


        AnimatorSet  sequenceSet = new AnimatorSet();
        // playSequentially starts each stage when the previous one ends. Animators launched from
        // callbacks (light spin, gift drop, price rolls and slides) run alongside the chain
        // instead of delaying it.
        sequenceSet.playSequentially(
                popupSet, moveUpAnim, priceBoxSet, starAlpha, set, scaleUpSet, scaleWobbleSet, recoverScaleSet, apertureSet,
                recoverAlphaAnim,showAniSet, pulseSet
                );
        sequenceSet.start();
    }

    //初始化一些东西
    private void bindViews() {
        layoutFirst = findViewById(R.id.rl_animation1);
        lightImage = findViewById(R.id.img_animation_light);
        starImage = findViewById(R.id.img_animation_star);
        giftTopImage = findViewById(R.id.img_animation_gift_top);
        priceContainer = findViewById(R.id.img_animation_price);
        styleText = findViewById(R.id.tv_style);
        priceRoll = findViewById(R.id.tv_price2);
        price3Text = findViewById(R.id.tv_price3);
        // Initial value shown before any roll; both rolls are also given 29 as their first
        // argument.
        priceRoll.setContent(29);

        layoutSecond = findViewById(R.id.rl_animation2);
        apertureImage = findViewById(R.id.img_aperture);
        nowPriceRoll = findViewById(R.id.tv_animation_now_price);
        nowPriceText = findViewById(R.id.tv_now_price);
        oldPriceText = findViewById(R.id.tv_old_price);
        // setFlags replaces all paint flags with strike-through alone, which is why anti-aliasing
        // is switched back on in the next line.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceText.getPaint().setAntiAlias(true);
        nowPriceRoll.setContent(29);
        layoutPrice = findViewById(R.id.rl_animation_price);

        layoutThird = findViewById(R.id.rl_animation3);
        takeMemberButton = findViewById(R.id.take_memeber_btn);
        expirationText = findViewById(R.id.tv_expiration_time);
        // The claim button is the only view given a click listener in this dialog.
        takeMemberButton.setOnClickListener(this);
    }

    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_animation_dialog;
    }

    @Override
    protected void init() {
        configureWindow();
        // With both off, back presses and outside taps do nothing; the dialog closes only through
        // the countdown or the claim button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindViews();
    }

    @Override
    protected AnimatorSet getEnterAnimator() {
        // No base-class enter or exit animator; startAnimations and onClick supply all motion.
        return null;
    }

    @Override
    protected AnimatorSet getExitAnimator() {
        return null;
    }

    @Override
    public void dismiss() {
        // Stops the countdown and both endless animators before closing. The null checks cover a
        // dismiss that happens before startAnimations has run.
        timerHandler.removeCallbacksAndMessages(null);
        if (lightRotation != null) {
            lightRotation.cancel();
        }
        if (pulseSet != null) {
            pulseSet.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Proceeds only when CommonUtil.isFastClick() returns true; otherwise the click is
        // dropped.
        if (!CommonUtil.isFastClick()){
            return;
        }

        if (view.getId() == R.id.take_memeber_btn) {
            // The third layout leaves the way the first did, over 1000 ms. It shrinks to 20%,
            // moves by the gap between the second and third layouts' tops and dp_50 left, and
            // fades.
            ObjectAnimator  hideScaleXAnim = ObjectAnimator.ofFloat(layoutThird, "scaleX", 1f, 0.2f);
            ObjectAnimator  hideScaleYAnim = ObjectAnimator.ofFloat(layoutThird, "scaleY", 1f, 0.2f);
            hideScaleXAnim.setDuration(1000);
            hideScaleYAnim.setDuration(1000);
            ObjectAnimator  hideTAnimY = ObjectAnimator.ofFloat(layoutThird, "translationY",
                    0, layoutSecond.getTop()-layoutThird.getTop());
            ObjectAnimator  hideTAnimX = ObjectAnimator.ofFloat(layoutThird, "translationX",
                    0, -context.getResources().getDimension(R.dimen.dp_50));
            hideTAnimY.setDuration(1000);
            hideTAnimX.setDuration(1000);
            final ObjectAnimator hideAlphaAnim = ObjectAnimator.ofFloat(layoutThird, "alpha", 1f, 0);
            hideAlphaAnim.setDuration(1000);

            AnimatorSet set = new AnimatorSet();
            set.play(hideScaleXAnim).with(hideScaleYAnim).with(hideTAnimY).with(hideTAnimX).with(hideAlphaAnim);
            set.start();
            // Added right after start, while the 1000 ms set is still running. On end it hides the
            // layout, dismisses and then notifies onClose.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layoutThird.setVisibility(View.GONE);
                    dismiss();
                    if(listener != null) listener.onClose();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The chain starts on the first focus gain rather than in init or show.
        if (hasFocus) {
            if (!started) {
                started = true;
                startAnimations();
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * onClose follows countdown expiry or the claim; onApertureFinished follows the aperture
     * stage.
     */
    public interface AnimationCallback {
        void onClose();
        void onApertureFinished();
    }

    public void setListener( AnimationCallback listener ) {
        this.listener = listener;
    }
}

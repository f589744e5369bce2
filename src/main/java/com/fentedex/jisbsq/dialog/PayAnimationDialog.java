/*
 * Plays a full-screen, non-cancelable sequence of reward animations over three panels. A gift
 * panel grows, its lid lifts, a halo turns and a price drops in and rolls. That panel then shrinks
 * toward a second price panel, which enlarges, rolls its own price, pulses and flashes. Last comes
 * a member card with a pulsing button and a per-second expiry countdown. All stages are chained in
 * one AnimatorSet started on the first window focus. The dialog closes by the button or by the
 * countdown; dismiss() stops the pending ticks and the endless animators, and the owner hears of
 * each phase through the nested OnClickListener.
 */
package com.fentedex.jisbsq.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.fentedex.jisbsq.base.BaseDialog;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.view.NumberRollView;

public class PayAnimationDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private int statusBarColor;
    /**
     * Three panels play in turn: rlAnimation1 holds the gift, rlAnimation2 the second price
     * display, and rlAnimation3 the member card with the button and countdown.
     */
    private RelativeLayout rlAnimation1, rlAnimation2, rlAnimation3, rlAnimationPrice;
    private ImageView imgAnimationLight;//光圈
    private ImageView imgAnimationStar;//星星
    private ImageView imgAnimationGiftTop;//礼品盒顶部
    private RelativeLayout imgAnimationPrice;//价格
    private TextView tvStyle;//文案
    private NumberRollView tvPrice;//价格
    private TextView tvPrice3;

    private ImageView imgAperture;//光圈

    private NumberRollView tvAnimationNowPrice;//当前价格
    private TextView tvNowPrice;
    private TextView tvOldPrice;

    private TextView tvExpirationTime;
    private ImageView takeMemeberBtn;

    // The sequence starts once; the endless halo and the chain with the endless button pulse are
    // cancelled on dismiss.
    private boolean started = false;
    private ObjectAnimator bgRotationAnimator;
    private AnimatorSet animatorSetMember;


    public PayAnimationDialog(Context mContext) {
        super(mContext, R.style.DialogTransparent);
        this.mContext = mContext;
    }


    /**
     * Back presses and outside taps cannot close the dialog. Within this class it closes only
     * through the member button or when the countdown runs out.
     */
    @Override
    protected void init() {
        setWindowLocation();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The sequence is built and started the first time the window gains focus, not again
        // when focus comes back. The layout offsets read in initData need views that have already
        // been laid out.
        if (hasFocus && !started) {
            started = true;
            initData();
        }
    }

    private void initView() {
        rlAnimation1 = findViewById(R.id.rl_animation1);
        imgAnimationLight = findViewById(R.id.img_animation_light);
        imgAnimationStar = findViewById(R.id.img_animation_star);
        imgAnimationGiftTop = findViewById(R.id.img_animation_gift_top);
        imgAnimationPrice = findViewById(R.id.img_animation_price);
        tvStyle = findViewById(R.id.tv_style);
        tvPrice = findViewById(R.id.tv_price2);
        tvPrice3 = findViewById(R.id.tv_price3);
        // Both rolling price views are given 29 up front, the same first value later passed to
        // their startScroll calls.
        tvPrice.setContent(29);

        rlAnimation2 = findViewById(R.id.rl_animation2);
        imgAperture = findViewById(R.id.img_aperture);
        tvAnimationNowPrice = findViewById(R.id.tv_animation_now_price);
        tvNowPrice = findViewById(R.id.tv_now_price);
        tvOldPrice = findViewById(R.id.tv_old_price);
        // setFlags replaces every paint flag, which also drops anti-aliasing, so the next line has
        // to turn it back on.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        tvOldPrice.getPaint().setAntiAlias(true);//抗锯齿
        tvAnimationNowPrice.setContent(29);
        rlAnimationPrice = findViewById(R.id.rl_animation_price);

        rlAnimation3 = findViewById(R.id.rl_animation3);
        takeMemeberBtn = findViewById(R.id.take_memeber_btn);
        tvExpirationTime = findViewById(R.id.tv_expiration_time);
        takeMemeberBtn.setOnClickListener(this);
    }

    /**
     * 核心动画
     */
    private void initData() {
        // Stage 1: the gift panel grows from 20% to full size on both axes over one second.
        ObjectAnimator animRlAnimation1ScaleX = ObjectAnimator.ofFloat(rlAnimation1, "scaleX", 0.2f, 1.0f);
        ObjectAnimator animRlAnimation1ScaleY = ObjectAnimator.ofFloat(rlAnimation1, "scaleY", 0.2f, 1.0f);
        animRlAnimation1ScaleX.setDuration(1000);
        animRlAnimation1ScaleY.setDuration(1000);
        // 创建 AnimatorSet，并使两个动画同时执行
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animRlAnimation1ScaleX, animRlAnimation1ScaleY);


        // The lid rises 18 dp, converted to pixels, in 500 ms. The roll phase below brings it back
        // down.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgAnimationGiftTop, "translationY", 0f, -CommonUtil.dp2px(mContext, 18));
        objectAnimator.setDuration(500);
        // 创建 背景动画
        bgRotationAnimator = ObjectAnimator.ofFloat(imgAnimationLight, "rotation", 0f, 360f);
        bgRotationAnimator.setDuration(10000); // 设置动画时长
        bgRotationAnimator.setInterpolator(new LinearInterpolator()); // 设置动画插值器
        bgRotationAnimator.setRepeatCount(ValueAnimator.INFINITE); // 设置动画重复次数 (无限循环)

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The halo starts turning together with the lid lift and keeps going until the
                // dialog is dismissed.
                bgRotationAnimator.start();

            }
        });
        // 价格的缩放和位移动画
        ObjectAnimator imgAnimationPriceScaleX = ObjectAnimator.ofFloat(imgAnimationPrice, "scaleX", 0f, 1.0f);
        ObjectAnimator imgAnimationPriceScaleY = ObjectAnimator.ofFloat(imgAnimationPrice, "scaleY", 0f, 1.0f);
        imgAnimationPriceScaleX.setDuration(1000);
        imgAnimationPriceScaleY.setDuration(1000);

        // The price badge falls from 100 dp above its place while it scales up from nothing. Both
        // take one second, so it lands at full size.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(imgAnimationPrice, "translationY", -mContext.getResources().getDimension(R.dimen.dp_100), 1.0f);
        objectAnimator1.setDuration(1000);
        // 创建 AnimatorSet，并使三个动画同时执行
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(imgAnimationPriceScaleX, imgAnimationPriceScaleY, objectAnimator1);

        // At start the badge is made visible, since it begins at scale 0. At the end the lid drops
        // back and the price roll starts while the star stage plays.
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgAnimationGiftTop, "translationY", -CommonUtil.dp2px(mContext, 18), 1.0f);
                objectAnimator.setDuration(500);
                objectAnimator.start();

                //执行动画：总时长 6秒
                tvPrice.startScroll(29, 8, 6000, new NumberRollView.OnClickListener() {
                    @Override
                    public void onViewLeft() {
                        //向左移动
                        ObjectAnimator addTranslationNowPrice = ObjectAnimator.ofFloat(tvPrice, "translationX", 1.0f, -mContext.getResources().getDimension(R.dimen.dp_25));
                        ObjectAnimator addTranslationOldPrice = ObjectAnimator.ofFloat(tvPrice3, "translationX", 1.0f, -mContext.getResources().getDimension(R.dimen.dp_25));
                        addTranslationNowPrice.setDuration(500); // 设置动画持续时间
                        addTranslationOldPrice.setDuration(500); // 设置动画持续时间
                        AnimatorSet addTranslationSet = new AnimatorSet();
                        addTranslationSet.playTogether(addTranslationNowPrice, addTranslationOldPrice);

                        addTranslationSet.start();
                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                imgAnimationPrice.setVisibility(View.VISIBLE);
            }
        });
        // 星星闪烁动画
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(imgAnimationStar, "alpha", 0f, 0.5f, 1f);
        objectAnimator2.setDuration(800); // 设置动画持续时间
        objectAnimator2.setRepeatCount(7); // 设置动画重复次数
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                imgAnimationStar.setVisibility(View.VISIBLE);
            }
        });
        // 第二个阶段动画，缩小整个 View
        ObjectAnimator animRlAnimation12ScaleX = ObjectAnimator.ofFloat(rlAnimation1, "scaleX", 1f, 0.2f);
        ObjectAnimator animRlAnimation12ScaleY = ObjectAnimator.ofFloat(rlAnimation1, "scaleY", 1f, 0.2f);
        animRlAnimation12ScaleX.setDuration(1000);
        animRlAnimation12ScaleY.setDuration(1000);
        // 移动到新位置的动画
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(rlAnimation1, "translationY", 1f, rlAnimation2.getTop() - rlAnimation1.getTop());
        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(rlAnimation1, "translationX", 1f, -mContext.getResources().getDimension(R.dimen.dp_50));
        translateAnimator.setDuration(1000); // 设置动画持续时间
        translateXAnimator.setDuration(1000); // 设置动画持续时间

        // 透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rlAnimation1, "alpha", 1f, 0f);
        alphaAnimator.setDuration(1000); // 设置动画持续时间

        // 使用AnimatorSet组合缩小和移动到新位置的动画
        AnimatorSet setHide = new AnimatorSet();
        setHide.play(animRlAnimation12ScaleX)
                .with(animRlAnimation12ScaleY)
                .with(translateAnimator)
                .with(translateXAnimator)
                .with(alphaAnimator);
        // The second panel appears as soon as the gift starts shrinking, so the two overlap for
        // the whole second. INVISIBLE keeps the gift panel's space in the layout.
        setHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlAnimation2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlAnimation1.setVisibility(View.INVISIBLE);
            }
        });

        // 第三个阶段动画 ScaleX
        ObjectAnimator thirdAnimRlAnimation2ScaleX = ObjectAnimator.ofFloat(rlAnimation2, "scaleX", 1f, 1.3f);
        ObjectAnimator thirdAnimRlAnimation2ScaleY = ObjectAnimator.ofFloat(rlAnimation2, "scaleY", 1f, 1.3f);
        thirdAnimRlAnimation2ScaleX.setDuration(6000);
        thirdAnimRlAnimation2ScaleY.setDuration(6000);
        AnimatorSet enlargeAnimatorSet = new AnimatorSet();
        enlargeAnimatorSet.playTogether(thirdAnimRlAnimation2ScaleX, thirdAnimRlAnimation2ScaleY);
        enlargeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                //执行动画：总时长 6秒
                tvAnimationNowPrice.startScroll(29, 8, 6000, new NumberRollView.OnClickListener() {
                    @Override
                    public void onViewLeft() {
                        //向左移动
                        ObjectAnimator addTranslationNowPrice = ObjectAnimator.ofFloat(tvAnimationNowPrice, "translationX", 1.0f, -mContext.getResources().getDimension(R.dimen.dp_13));
                        ObjectAnimator addTranslationOldPrice = ObjectAnimator.ofFloat(tvNowPrice, "translationX", 1.0f, -mContext.getResources().getDimension(R.dimen.dp_13));
                        addTranslationNowPrice.setDuration(500); // 设置动画持续时间
                        addTranslationOldPrice.setDuration(500); // 设置动画持续时间
                        AnimatorSet addTranslationSet = new AnimatorSet();
                        addTranslationSet.playTogether(addTranslationNowPrice, addTranslationOldPrice);

                        addTranslationSet.start();
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // 第4个阶段
        ObjectAnimator animator4ImgAnimationPricScaleX = ObjectAnimator.ofFloat(rlAnimationPrice, "scaleX", 1f, 1.2f, 1f, 0.8f, 1f);
        ObjectAnimator animator4ImgAnimationPricScaleY = ObjectAnimator.ofFloat(rlAnimationPrice, "scaleY", 1f, 1.2f, 1f, 0.8f, 1f);
        animator4ImgAnimationPricScaleX.setDuration(500);
        animator4ImgAnimationPricScaleX.setRepeatCount(2);

        animator4ImgAnimationPricScaleY.setDuration(500);
        animator4ImgAnimationPricScaleY.setRepeatCount(2);

        AnimatorSet zoomAndShrinkSet = new AnimatorSet();
        zoomAndShrinkSet.playTogether(animator4ImgAnimationPricScaleX, animator4ImgAnimationPricScaleY);
        zoomAndShrinkSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });

        // Takes the second panel back from the 1.3 scale left by stage 3 to its normal size in 200
        // ms.
        ObjectAnimator animRlAnimation14ScaleX = ObjectAnimator.ofFloat(rlAnimation2, "scaleX", 1.3f, 1f);
        ObjectAnimator animRlAnimation14ScaleY = ObjectAnimator.ofFloat(rlAnimation2, "scaleY", 1.3f, 1f);
        animRlAnimation14ScaleX.setDuration(200);
        animRlAnimation14ScaleY.setDuration(200);

        AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.playTogether(animRlAnimation14ScaleX, animRlAnimation14ScaleY);

        // 光圈动画
        ObjectAnimator apertureAnimatorX = ObjectAnimator.ofFloat(imgAperture, "scaleX", 0f, 1.0f);
        ObjectAnimator apertureAnimatorY = ObjectAnimator.ofFloat(imgAperture, "scaleY", 0f, 1.0f);
        apertureAnimatorX.setDuration(800);
        apertureAnimatorY.setDuration(800);
        AnimatorSet apertureAnimatorSet = new AnimatorSet();
        apertureAnimatorSet.playTogether(apertureAnimatorX, apertureAnimatorY);
        apertureAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                imgAperture.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgAperture.setVisibility(View.GONE);
                if (mOnClickListener != null)
                    mOnClickListener.onClickFirstDepreciate();
            }
        });

        // 第 5个阶段动画 关闭
        ObjectAnimator objectAnimatorLastHide = ObjectAnimator.ofFloat(rlAnimation2, "alpha", 1f, 0f);
        objectAnimatorLastHide.setDuration(1000);
        objectAnimatorLastHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setWindowTransparency(0f);
            }
        });

        // The member card grows from 20% like the gift panel did. At its start the background is
        // dimmed to 0.6, the card is shown and the countdown begins.
        ObjectAnimator animatorShowMember1ScaleX = ObjectAnimator.ofFloat(rlAnimation3, "scaleX", 0.2f, 1.0f);
        ObjectAnimator animatorShowMember1ScaleY = ObjectAnimator.ofFloat(rlAnimation3, "scaleY", 0.2f, 1.0f);
        animatorShowMember1ScaleX.setDuration(1000);
        animatorShowMember1ScaleY.setDuration(1000);
        AnimatorSet animatorShowMemberSet = new AnimatorSet();
        animatorShowMemberSet.playTogether(animatorShowMember1ScaleX, animatorShowMember1ScaleY);
        animatorShowMemberSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setWindowTransparency(0.6f);
                rlAnimation3.setVisibility(View.VISIBLE);
                long taskTimeValue = SPUtils.getRedBacketTime(mContext);
                long nowTimeValue = System.currentTimeMillis();
                // A stored expiry is reused while it is still in the future. When it is 0 or
                // already past, a new one from getTenHourLaterTime is saved. Either way the
                // handler below reads it back from SPUtils.
                if (taskTimeValue == 0L || taskTimeValue < nowTimeValue) {
                    Long tenHourLaterTime = CommonUtil.getTenHourLaterTime();
                    SPUtils.putRedBacketTime(mContext, tenHourLaterTime);
                }
                mHandler.sendEmptyMessage(0);
            }
        });

        // 创建第一个缩放动画
        ObjectAnimator scaleAnimator1X = ObjectAnimator.ofFloat(takeMemeberBtn, "scaleX", 1f, 1.1f, 0.9f, 1f);
        scaleAnimator1X.setDuration(1000);
        ObjectAnimator scaleAnimator1Y = ObjectAnimator.ofFloat(takeMemeberBtn, "scaleY", 1f, 1.1f, 0.9f, 1f);
        scaleAnimator1Y.setDuration(1000);
        scaleAnimator1Y.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator1X.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet animatorSet1BottonAnimator = new AnimatorSet();
        animatorSet1BottonAnimator.playTogether(scaleAnimator1X, scaleAnimator1Y);

        // 使用 AnimatorSet 将一系列动画串联执行
        animatorSetMember = new AnimatorSet();
        animatorSetMember.playSequentially(animatorSet,objectAnimator, animatorSet2, objectAnimator2, setHide,enlargeAnimatorSet,zoomAndShrinkSet,animatorSet4,apertureAnimatorSet,objectAnimatorLastHide,animatorShowMemberSet,animatorSet1BottonAnimator);
        animatorSetMember.start();
    }

    /**
     * 设置弹窗的Gravity和Size
     */
    private void setWindowLocation() {
        // Stretches the window to the full screen in both directions and centers its content.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 设置弹窗背景的变暗程度
     *
     * @param alpha 值为0到1
     */
    private void setWindowTransparency(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = alpha;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        // The tap is handled only when CommonUtil.isFastClick() returns true; otherwise it is
        // ignored.
        if (!CommonUtil.isFastClick())
            return;

        if (v.getId() == R.id.take_memeber_btn) {
            // 缩小并移出会员卡片
            ObjectAnimator animator4Last1 = ObjectAnimator.ofFloat(rlAnimation3, "scaleX", 1f, 0.2f);
            ObjectAnimator animator4Last2 = ObjectAnimator.ofFloat(rlAnimation3, "scaleY", 1f, 0.2f);
            animator4Last1.setDuration(1000);
            animator4Last2.setDuration(1000);

            // Sends the card out along the same path the gift panel took in stage 2: toward the
            // second panel's top and 50 dp left, shrinking and fading.
            ObjectAnimator translateAnimator4Last = ObjectAnimator.ofFloat(rlAnimation3, "translationY", 1f, rlAnimation2.getTop() - rlAnimation3.getTop());
            ObjectAnimator translateXAnimator4Last = ObjectAnimator.ofFloat(rlAnimation3, "translationX", 1f, -mContext.getResources().getDimension(R.dimen.dp_50));
            translateAnimator4Last.setDuration(1000); // 设置动画持续时间
            translateXAnimator4Last.setDuration(1000); // 设置动画持续时间

            ObjectAnimator alphaAnimator4Last4 = ObjectAnimator.ofFloat(rlAnimation3, "alpha", 1f, 0f);
            alphaAnimator4Last4.setDuration(1000);

            AnimatorSet setHide4Last = new AnimatorSet();
            setHide4Last.play(animator4Last1)
                    .with(animator4Last2)
                    .with(translateAnimator4Last)
                    .with(translateXAnimator4Last)
                    .with(alphaAnimator4Last4);
            setHide4Last.start();
            // The end listener is attached right after start() and still fires, because the
            // one-second set ends on a later frame. It removes the card, closes the dialog, then
            // reports onClickLastSure.
            setHide4Last.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rlAnimation3.setVisibility(View.GONE);
                    dismiss();
                    if (mOnClickListener != null)
                        mOnClickListener.onClickLastSure();
                }
            });

        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.pay_animation_dialog;
    }

    @Override
    public void show() {
        super.show();
    }

    // 每秒刷新一次红包过期倒计时
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Each tick redraws the remaining time from the stored expiry and schedules the next tick
        // one second later. Returning false also lets the Handler run its own handleMessage.
        @Override
        public boolean handleMessage(Message msg) {

            CommonUtil.getHourDetailDiffTimes(SPUtils.getRedBacketTime(mContext), (hours, minutes, sec) -> {
                tvExpirationTime.setText(hours + ":" + minutes + ":" + sec + " 过期");
                // Seconds are ignored, so the dialog closes once hours and minutes both reach
                // zero. Example: with 0:00:45 left it closes and reports onClickLastSure, just as
                // the button does.
                if (hours == 0 && minutes == 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    dismiss();
                    if (mOnClickListener != null)
                        mOnClickListener.onClickLastSure();
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }

            });
            return false;
        }
    });

    @Override
    public void dismiss() {
        // Runs on both closing paths. Cancelling animatorSetMember also stops the endless button
        // pulse it is still playing.
        super.dismiss();
        // Pending countdown ticks and the endless animations are dropped whenever the dialog
        // closes, by either path.
        mHandler.removeCallbacksAndMessages(null);
        if (bgRotationAnimator != null) {
            bgRotationAnimator.cancel();
        }
        if (animatorSetMember != null) {
            animatorSetMember.cancel();
        }
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }

    @Override
    protected AnimatorSet setEnterAnim() {
        // Null is returned for both the enter and exit sets, so BaseDialog is handed no
        // AnimatorSet. All motion comes from the sequence built in initData.
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }


    /**
     * May stay null; every call site checks it before calling.
     */
    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * onClickFirstDepreciate fires once the halo flash after stage 4 ends. onClickLastSure fires
     * after the dialog is dismissed, by the member button or by the countdown reaching zero
     * minutes.
     */
    public interface OnClickListener {

        void
        onClickFirstDepreciate();

        void
        onClickLastSure();
    }
}

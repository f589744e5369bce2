/*
 * Shows the membership price, a fixed list of sample comments, two payment options and agreement
 * links, and turns a pay tap into an order and a payment. On start it reads the type extra, loads
 * goods from the server and, for type 4, shows an animation dialog. Paying posts an order for the
 * first goods item and hands the returned order to PayRequest; on success its listener marks the
 * page paid and finishes it. Leaving by the back key or the quit button goes through leavePage,
 * which offers JoinMemberDialog once before closing. onDestroy dismisses any dialog still showing.
 */
package com.fentedex.jisbsq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.bean.BuyOrderBean;
import com.fentedex.jisbsq.bean.CommentBean;
import com.fentedex.jisbsq.bean.GoodsListBean;
import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.PayRequest;
import com.fentedex.jisbsq.utils.PayWayViewHelper;
import com.fentedex.jisbsq.utils.UserInfoManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.CommentAdapter;
import app.dialog.JoinMemberDialog;
import app.dialog.PayAnimationDialog;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import storage.VoiceConfig;

/**
 * 会员支付页：商品价格、用户评论、支付方式和协议，购买时先下单再拉起支付。
 * type 是打开它的地方：1 文字转语音 2 录音变声 3 悬浮窗 4 新用户 5 设置
 */
public class PayMoneyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parallel to commentTexts: entry i of each array forms one comment, and the loop in initView
     * reads both by index up to this array's length.
     */
    private static final int[] commentNames = {R.string.comment_name1, R.string.comment_name2, R.string.comment_name3,
            R.string.comment_name4, R.string.comment_name5, R.string.comment_name6, R.string.comment_name7,
            R.string.comment_name8, R.string.comment_name9, R.string.comment_name10};
    private static final int[] commentTexts = {R.string.comment_example1, R.string.comment_example2, R.string.comment_example3,
            R.string.comment_example4, R.string.comment_example5, R.string.comment_example6, R.string.comment_example7,
            R.string.comment_example8, R.string.comment_example9, R.string.comment_example10};

    private int type;
    /**
     * Null until requestGoods succeeds. While it is null, the pay button does nothing and
     * leavePage finishes at once.
     */
    private GoodsListBean goodsBean;
    // 支付方式  1 微信 2 支付宝
    private int payWay = 1;
    /**
     * Set only by a successful payment; it lets leavePage finish without the offer.
     */
    private boolean paid;
    // 未支付离开时的挽留只弹一次
    private boolean offered;
    private ImageView quitButton;
    private TextView nowPriceText;
    private TextView oldPriceText;
    private RecyclerView commentList;
    private RelativeLayout payWxLayout;
    private RelativeLayout payAliLayout;
    private CheckBox wxCheckbox;
    private CheckBox zfbCheckbox;
    private TextView payButton;
    private JoinMemberDialog joinMemberDialog;
    private PayAnimationDialog payAnimationDialog;

    /**
     * type is read back in initData.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PayMoneyActivity.class);
        intent.putExtra("type", type);
        // 悬浮窗的 context 不是 Activity，需要新的任务栈
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_money;
    }

    @Override
    protected void initView() {
        setupStatusBar(true);
        quitButton = findViewById(R.id.quit_page);
        quitButton.setOnClickListener(this);
        nowPriceText = findViewById(R.id.tv_now_price);
        oldPriceText = findViewById(R.id.tv_old_price);
        // setFlags replaces the paint's existing flags, so anti-aliasing is set again alongside
        // the strike-through.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//删除线

        commentList = findViewById(R.id.comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        List<CommentBean> comments = new ArrayList<>();
        // Builds one CommentBean per name, with a null first field, in array order.
        for (int i = 0; i < commentNames.length; i++) {
            comments.add(new CommentBean(null, getString(commentNames[i]), getString(commentTexts[i])));
        }
        commentList.setAdapter(new CommentAdapter(this, comments));

        payWxLayout = findViewById(R.id.pay_wx);
        payAliLayout = findViewById(R.id.pay_ali);
        wxCheckbox = findViewById(R.id.wx_checkbox);
        zfbCheckbox = findViewById(R.id.zfb_checkbox);
        // 勾选跟着整行的点击走
        wxCheckbox.setClickable(false);
        zfbCheckbox.setClickable(false);
        payWxLayout.setOnClickListener(this);
        payAliLayout.setOnClickListener(this);
        payButton = findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        findViewById(R.id.user_service).setOnClickListener(this);
        findViewById(R.id.tv_member_service).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra is 0 when absent; of all values, only 4 changes behaviour here.
        type = getIntent().getIntExtra("type", 0);
        // The request is asynchronous, so the type-4 dialog below shows without waiting for it.
        requestGoods();
        if (type == 4) {
            showPayAnimationDialog();
        }
    }

    /**
     * Base parameters shared by the goods and order requests; createOrder adds its own parts to a
     * fresh map built here.
     */
    private Map<String, RequestBody> userParams() {
        Map<String, RequestBody> params = new HashMap<>();
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceId(this)));
        params.put("key", RequestBody.create(MediaType.parse("text/plain"), "jisbsq"));
        return params;
    }

    // 加载商品，显示第一个商品的价格和它开放的支付方式
    private void requestGoods() {
        RentApi.post(this, VoiceConfig.callbackBaseUrl + VoiceConfig.goodsListPath, userParams(), new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                // Malformed JSON leaves bean null, and the check below then takes the failure
                // path.
                GoodsListBean bean = null;
                try {
                    bean = new Gson().fromJson(result, GoodsListBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any of these counts as a failure: no bean, a code other than 1, no result, or a
                // null or empty list.
                if (bean == null || bean.getCode() != 1 || bean.getResult() == null
                        || bean.getResult().getList() == null || bean.getResult().getList().isEmpty()) {
                    requestFail(result);
                    return;
                }
                goodsBean = bean;
                // Only the first item is used, here and in createOrder.
                GoodsListBean.ResultBean goods = bean.getResult().getList().get(0);
                nowPriceText.setText("¥" + goods.getPrice());
                // The price is also stored in the static VoiceApplication.vipPrice.
                VoiceApplication.vipPrice = goods.getPrice();
                oldPriceText.setText("原价¥" + goods.getOPrice());
                // PayWayViewHelper.apply receives the result and the payment views; its return
                // value becomes payWay and replaces the default of 1.
                payWay = PayWayViewHelper.apply(bean.getResult(), payWxLayout, payAliLayout, wxCheckbox, zfbCheckbox, payButton);
            }

            @Override
            public void requestFail(String msg) {
                Toast.makeText(PayMoneyActivity.this, "商品信息获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 下单，成功后按支付方式拉起支付
    private void createOrder(GoodsListBean goods, int way) {
        Map<String, RequestBody> params = userParams();
        // goods can be the dialog's copy passed in from leavePage rather than goodsBean; the
        // goodsgroupId of its first list item is sent as text.
        params.put("goodsgroupId", RequestBody.create(MediaType.parse("text/plain"), "" + goods.getResult().getList().get(0).getGoodsgroupId()));
        // Way 1 sends VoiceConfig.platformWechat as payType; any other value, such as 2, sends
        // VoiceConfig.platformAli.
        params.put("payType", RequestBody.create(MediaType.parse("text/plain"), way == 1 ? VoiceConfig.platformWechat : VoiceConfig.platformAli));
        RentApi.post(this, VoiceConfig.callbackBaseUrl + VoiceConfig.addOrderPath, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                BuyOrderBean order = null;
                try {
                    order = new Gson().fromJson(result, BuyOrderBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A parsed order whose code is not 1, or that has no result, shows the same toast
                // as a network failure.
                if (order == null || order.getCode() != 1 || order.getResult() == null) {
                    requestFail(result);
                    return;
                }
                // The payment outcome comes back through payResultListener.
                PayRequest.getInstance().pay(PayMoneyActivity.this, order, way, payResultListener);
            }

            @Override
            public void requestFail(String msg) {
                Toast.makeText(PayMoneyActivity.this, "订单创建失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Initialised when the activity is constructed, so it exists before any order is created.
     */
    private final PayRequest.PayResultListener payResultListener = new PayRequest.PayResultListener() {
        @Override
        public void onPaySuccess() {
            // Marks the page paid before finishing, so leavePage no longer makes the offer.
            paid = true;
            Toast.makeText(PayMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            // 会员状态以服务端为准，重新加载用户信息
            UserInfoManager.getInstance().initUserInfo(PayMoneyActivity.this, null);
            finish();
        }

        @Override
        public void onPayFail(String msg) {
            // msg comes from PayRequest and is shown unchanged; the page stays open so the user
            // can pay again.
            Toast.makeText(PayMoneyActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    // 新用户进来先播放领取会员的动画
    private void showPayAnimationDialog() {
        // Kept in a field so onDestroy can dismiss it if it is still showing.
        payAnimationDialog = new PayAnimationDialog(this);
        // Both callbacks are empty, so closing the dialog just reveals the page beneath.
        payAnimationDialog.setListener(new PayAnimationDialog.AnimationCallback() {
            @Override
            public void onClose() {
                // 领取后留在支付页
            }

            @Override
            public void onApertureFinished() {
            }
        });
        payAnimationDialog.show();
    }

    // 未支付离开时先弹一次限时优惠，再次离开或选择以后再说时关闭页面
    private void leavePage() {
        // Trace: with goods loaded and nothing paid, the first back press shows the offer and sets
        // offered. A second press, or any press before the goods load, finishes directly.
        if (paid || goodsBean == null || offered) {
            finish();
            return;
        }
        offered = true;
        // Built with goodsBean so the dialog offers the same goods.
        joinMemberDialog = new JoinMemberDialog(this, goodsBean);
        joinMemberDialog.setPurchaseListener(new JoinMemberDialog.PurchaseListener() {
            @Override
            public void onPurchase(GoodsListBean goods, int way) {
                // The dialog is dismissed before ordering, and its chosen goods and way go to
                // createOrder instead of payWay.
                joinMemberDialog.dismiss();
                createOrder(goods, way);
            }

            @Override
            public void onLater() {
                joinMemberDialog.dismiss();
                finish();
            }
        });
        joinMemberDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only clicks for which CommonUtil.isFastClick() returns true are handled.
        if (!CommonUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.quit_page) {
            leavePage();
        } else if (v.getId() == R.id.pay_wx) {
            // A manual choice overrides the way set from the goods reply. The checkboxes are
            // updated here because they are not clickable themselves.
            payWay = 1;
            wxCheckbox.setChecked(true);
            zfbCheckbox.setChecked(false);
        } else if (v.getId() == R.id.pay_ali) {
            payWay = 2;
            wxCheckbox.setChecked(false);
            zfbCheckbox.setChecked(true);
        } else if (v.getId() == R.id.tv_pay) {
            // Ignored until the goods have loaded.
            if (goodsBean != null) createOrder(goodsBean, payWay);
        } else if (v.getId() == R.id.user_service) {
            // The number passed to VoiceConfig.openAgreement selects the agreement page: 2 here, 3
            // below.
            VoiceConfig.openAgreement(this, 2);
        } else if (v.getId() == R.id.tv_member_service) {
            VoiceConfig.openAgreement(this, 3);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the same offer logic as the quit button; returning true stops the
            // default finish.
            leavePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissing dialogs that are still showing keeps their windows from outliving the
        // activity.
        if (payAnimationDialog != null && payAnimationDialog.isShowing()) payAnimationDialog.dismiss();
        if (joinMemberDialog != null && joinMemberDialog.isShowing()) joinMemberDialog.dismiss();
        super.onDestroy();
    }
}

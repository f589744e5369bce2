/*
 * Shows only the payment options a product enables, pre-checks one, and returns its code to the
 * caller.
 */
package com.fentedex.jisbsq.utils;

import android.view.View;
import android.widget.CheckBox;

import com.fentedex.jisbsq.bean.GoodsListBean;

/**
 * 支付方式：只显示商品开放的支付方式，并选中默认的一种
 */
public class PayWayViewHelper {

    /**
     * 返回选中的支付方式：1 微信 2 支付宝。服务端的默认方式开放时选它，否则选开放的那一种；
     * 两种都没开放时不能购买
     */
    public static int apply(GoodsListBean.ResultKindsBean goods, View wxLayout, View aliLayout, CheckBox wxCheckbox, CheckBox zfbCheckbox, View buyBtn) {
        boolean wxOpen = goods.getIsOpenWxPay() == 1;
        boolean aliOpen = goods.getIsOpenAliPay() == 1;
        wxLayout.setVisibility(wxOpen ? View.VISIBLE : View.GONE);
        aliLayout.setVisibility(aliOpen ? View.VISIBLE : View.GONE);
        // Alipay is chosen only if it is open and is either the default or the only open option.
        // Both open with default 1 gives 1; both closed also gives 1, but the buy button is
        // disabled.
        int payWay = aliOpen && (goods.getDefaultPayWay() == 2 || !wxOpen) ? 2 : 1;
        wxCheckbox.setChecked(payWay == 1);
        zfbCheckbox.setChecked(payWay == 2);
        buyBtn.setEnabled(wxOpen || aliOpen);
        return payWay;
    }
}

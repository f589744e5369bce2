package com.fentedex.jisbsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.dialog.JoinMemberDialog;
import app.dialog.PayAnimationDialog;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PayMoneyActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        // Cleared before the backend starts, so no singleton kept from an earlier test in the same
        // sandbox carries old user or database state.
        TestSupport.resetStatics();
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Builds the page with the int extra "type" and runs it through create, start and resume.
     * Types 5 and 4 lead to the different openings tested below.
     */
    private static PayMoneyActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMoneyActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(PayMoneyActivity.class, intent).setup().get();
    }

    @Test
    public void sellsTheGoodsAndLeavingUnpaidOffersTheDiscount() {
        PayMoneyActivity page = open(5);
        TextView price = page.findViewById(R.id.tv_now_price);
        // Prices arrive from the backend on another thread, so the main looper is pumped until the
        // field fills.
        TestSupport.waitFor(() -> price.getText().length() > 0);
        assertEquals("¥68.0", price.getText().toString());
        assertEquals("原价¥198.0", ((TextView) page.findViewById(R.id.tv_old_price)).getText().toString());
        RecyclerView comments = page.findViewById(R.id.comment_list);
        assertEquals(10, comments.getAdapter().getItemCount());
        assertEquals(page.getString(R.string.comment_name1), ((TextView) comments.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(((ImageView) comments.getChildAt(0).findViewById(R.id.img_icon)).getDrawable());

        TestSupport.click(page.findViewById(R.id.tv_member_service));
        assertEquals("会员增值服务协议", shadowOf(page).getNextStartedActivity().getStringArrayExtra("AgreementInfo")[0]);

        CheckBox wx = page.findViewById(R.id.wx_checkbox);
        CheckBox ali = page.findViewById(R.id.zfb_checkbox);
        assertTrue(wx.isChecked());
        TestSupport.click(page.findViewById(R.id.pay_ali));
        assertTrue(ali.isChecked() && !wx.isChecked());
        TestSupport.click(page.findViewById(R.id.tv_pay));
        // The Alipay try ends with the cancelled toast, yet the backend still records its order,
        // as checked below.
        TestSupport.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.click(page.findViewById(R.id.pay_wx));
        TestSupport.click(page.findViewById(R.id.tv_pay));
        // No WeChat is installed in this sandbox, so the WeChat try ends with a toast asking for
        // another method.
        TestSupport.waitFor(() -> "未安装微信，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
        // Orders are kept per device id in the order they were placed, so index 0 is the Alipay
        // try and index 1 the WeChat try.
        List<BackendServer.Order> orders = backend.device(SPUtils.getDeviceId(page)).orders;
        assertEquals("ali", orders.get(0).payType);
        assertEquals("wechat", orders.get(1).payType);

        TestSupport.click(page.findViewById(R.id.quit_page));
        Dialog offer = ShadowDialog.getLatestDialog();
        // Leaving unpaid shows the member offer instead of closing the page; its minute field
        // reads 9.
        assertTrue(offer instanceof JoinMemberDialog && offer.isShowing());
        assertEquals("9", ((TextView) offer.findViewById(R.id.member_minute)).getText().toString());
        // Audit state 1 is set before the click; with it, buying from the offer dismisses the
        // dialog and places a third order.
        SPUtils.putAuditPermState(page, 1);
        TestSupport.click(offer.findViewById(R.id.buy_btn));
        assertFalse(offer.isShowing());
        TestSupport.waitFor(() -> orders.size() == 3);
        assertFalse(page.isFinishing());
        // The offer is shown once, so the second back click finishes the page.
        TestSupport.click(page.findViewById(R.id.quit_page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void newUsersOpenWithTheAnimatedOffer() {
        // Type 4 shows PayAnimationDialog straight away during setup.
        open(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayAnimationDialog && dialog.isShowing());
    }
}

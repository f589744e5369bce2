/*
 * A settings screen that shows the user's login and VIP state and routes taps to login, payment,
 * agreement pages, customer service, reporting, logout and account removal. initView finds the
 * views and registers this activity as the click listener for most of them. initData reads the
 * user record from UserInfoManager and switches between the logged-in and not-logged-in panels. It
 * uses the views found in initView, so it must run after initView; it runs again on every resume,
 * after a successful login and after logout or account removal. The loginDialog field is shared
 * between showLoginDialog and the dismiss callback so that taps do not stack dialogs.
 */
package com.fentedex.jisbsq;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.bean.UserBean;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

import app.dialog.LoginDialog;

import storage.VoiceConfig;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private View noMemberView;
    private RelativeLayout memberIndividualBg;
    private RelativeLayout nologinMessage;
    private RelativeLayout loginedMessage;
    private RelativeLayout userAgreement;
    private RelativeLayout userPrivacy;
    private RelativeLayout logout;
    private RelativeLayout customerService;
    private RelativeLayout reportCenter;
    private RelativeLayout writeOff;
    private ImageView backButton;
    private ImageView userIcon;
    private TextView loginedName;
    /**
     * Last user record read by initData; it is null when UserInfoManager has no record, and then
     * the panels keep whatever visibility they had.
     */
    private UserBean.ResultBean userBean;
    private TextView loginedPhoneNum;
    private ImageView loginedVipIcon;
    private ImageView nologinVipIcon;

    /**
     * The login dialog currently on screen, or null once it has been dismissed.
     */
    private LoginDialog loginDialog;

    private void onDialogDismissed(DialogInterface dialog) {
        loginDialog = null;
    }

    private void showLoginDialog() {
        // A new dialog is built only when none exists or the old one is no longer showing, so a
        // second tap while one is visible does nothing.
        if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = new LoginDialog(this);
            loginDialog.show();
            loginDialog.setLoginListener(new LoginDialog.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    // After a successful login, UserInfoManager is asked to initialise the user
                    // info, and then the screen is redrawn from it.
                    UserInfoManager.getInstance().initUserInfo(SettingActivity.this, null);
                    initData();
                }

                @Override
                public void onLoginCancel() {

                }
            });
            // Clearing the field on dismiss lets the next tap build a fresh dialog instead of
            // reusing a closed one.
            loginDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
    	userBean = UserInfoManager.getInstance().getUserBean(this);
        // With no user record there is nothing to draw, so all views keep their current state.
        if (userBean == null) {
            return;
        }
        // The bind flag chooses the panel, and each panel has its own VIP badge, so only one badge
        // can be visible at a time.
        if (userBean.getIsbindPhone() == 1) {//已登录
            nologinMessage.setVisibility(View.GONE);
            loginedMessage.setVisibility(View.VISIBLE);
            loginedPhoneNum.setText("" + CommonUtil.maskPhoneNumber(userBean.getPhoneNum()));
            loginedVipIcon.setVisibility(userBean.getIsVip() == 1 ? View.VISIBLE : View.GONE);
        } else {//无登录
            nologinMessage.setVisibility(View.VISIBLE);
            loginedMessage.setVisibility(View.GONE);
            nologinVipIcon.setVisibility(userBean.getIsVip() == 1 ? View.VISIBLE : View.GONE);
        }
        // The membership promotion views depend only on VIP state, whatever the login state: isVip
        // 1 hides both, and any other value shows both.
        noMemberView.setVisibility(userBean.getIsVip() == 1 ? View.GONE : View.VISIBLE);
        memberIndividualBg.setVisibility(userBean.getIsVip() == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initView() {
        setupStatusBar(true);
    	backButton = findViewById(R.id.img_back_btn);
        nologinMessage = findViewById(R.id.rl_nologin_message);
        loginedMessage = findViewById(R.id.rl_logined_message);
        backButton.setOnClickListener(this);
        nologinMessage.setOnClickListener(this);
        loginedMessage.setOnClickListener(this);
        loginedName = findViewById(R.id.tv_logined_name);
        loginedPhoneNum = findViewById(R.id.tv_logined_phonenum);
        loginedVipIcon = findViewById(R.id.img_logined_vip_icon);
        nologinVipIcon = findViewById(R.id.img_nologin_vip_icon);
        noMemberView = findViewById(R.id.no_member_view);
        memberIndividualBg = findViewById(R.id.rl_member_individual_bg);
        memberIndividualBg.setOnClickListener(this);
        
        userAgreement = findViewById(R.id.rl_user_agreement);
        userPrivacy = findViewById(R.id.rl_user_privacy);
        customerService = findViewById(R.id.rl_customerservice);
        customerService.setOnClickListener(this);
        reportCenter = findViewById(R.id.rl_reportcenter);
        reportCenter.setOnClickListener(this);
        userAgreement.setOnClickListener(this);
        userPrivacy.setOnClickListener(this);
        logout = findViewById(R.id.rl_logout);
        logout.setOnClickListener(this);
        userIcon = findViewById(R.id.img_user_icon);
        userIcon.setOnClickListener(this);
        writeOff = findViewById(R.id.rl_write_off);
        writeOff.setOnClickListener(this);

        TextView tvForeverVip = findViewById(R.id.tv_forevervip);
        // The price is read once, when the views are set up, and is joined to the text as a
        // double, so the default 68d is shown as "68.0". A later change to vipPrice is not shown
        // until initView runs again.
        tvForeverVip.setText(VoiceApplication.vipPrice + "元，成为终身VIP");
    }

    @Override
    public void onClick(View v) {
        // Taps are dispatched by view id. The logged-in panel is registered as a listener but
        // matches no branch here, so tapping it does nothing.
        if(v.getId()==R.id.img_back_btn){
            finish();
        }else if(v.getId()==R.id.rl_nologin_message) {
            showLoginDialog();
        }else if(v.getId()==R.id.rl_member_individual_bg){
            // The payment screen is opened with the fixed argument 5, which is handed on
            // unchanged.
            PayMoneyActivity.start(this, 5);
        }else if(v.getId()==R.id.rl_user_agreement){
            // Both agreement rows go to VoiceConfig.openAgreement and differ only in the number
            // they pass: 2 for the user agreement and 1 for privacy.
            VoiceConfig.openAgreement(this, 2);
        }else if(v.getId()==R.id.rl_user_privacy){
            VoiceConfig.openAgreement(this, 1);
        }else if(v.getId()==R.id.rl_logout){
            // Logout only clears the stored login flag and redraws. The toast depends on the bind
            // state read before clearing; user info that is not loaded counts as not logged in.
            if(UserInfoManager.getInstance().getUserBean(this) != null && UserInfoManager.getInstance().getUserBean(this).getIsbindPhone() == 1) {
                SPUtils.setLoginState(this, false);
                initData();
                Toast.makeText(SettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(SettingActivity.this, "您还未登录账号", Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.img_user_icon) {
            // Tapping the avatar copies the stored device id to the clipboard under the label
            // "voice", and no toast confirms it.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("voice", SPUtils.getDeviceId(this)));
        }else if(v.getId()==R.id.rl_customerservice){
            startActivity(new Intent(this,CustomerServiceActivity.class));
        }else if(v.getId()==R.id.rl_write_off){
            // Account removal runs the same steps as logout (clear the login flag, redraw) with
            // the same check; only the success toast differs.
            if(UserInfoManager.getInstance().getUserBean(this) != null && UserInfoManager.getInstance().getUserBean(this).getIsbindPhone() == 1) {
                SPUtils.setLoginState(this, false);
                initData();
                Toast.makeText(SettingActivity.this, "账号已注销", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(SettingActivity.this, "您还未登录账号", Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.rl_reportcenter){
            // The report row opens the same customer-service screen as the service row, with the
            // boolean extra isReport set to true.
            Intent intent = new Intent(this,CustomerServiceActivity.class);
            intent.putExtra("isReport",true);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is redrawn on each resume, so login or VIP changes made while another screen
        // was on top show up here.
        initData();
    }
}

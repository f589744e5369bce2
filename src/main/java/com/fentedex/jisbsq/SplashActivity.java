/*
 * A launch screen that makes startup wait on privacy consent. If consent was stored earlier, it
 * starts the remote app-config request and opens MainActivity at once. Otherwise it shows the
 * privacy dialog. On agree it initialises Umeng, WeChat and the database, stores consent and
 * requests config. It then waits for the first of two events, an OAID from Umeng or a 5-second
 * timeout, before opening the main screen. The config response writes the audit state, a city flag
 * and a pay-login flag into SPUtils. The oaidWaitFinished flag makes sure only one of the two
 * handler messages moves on to MainActivity.
 */
package com.fentedex.jisbsq;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.IPUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import db.AudioRecordDbHelper;
import db.DatabaseManager;

import app.dialog.PrivacyPolicyDialog;

import storage.VoiceConfig;

public class SplashActivity extends BaseActivity {

    /**
     * The privacy dialog on screen, cleared by the dismiss listener.
     */
    private PrivacyPolicyDialog privacyDialog;

    private void onPrivacyDialogDismissed(DialogInterface dialog) {
        privacyDialog = null;
    }

    // 请求APP是否通过审核接口
    private void requestAppConfig(){
        // Each form field is sent as a text/plain RequestBody keyed by field name.
        Map<String, RequestBody> params = new HashMap();
        // If the package lookup throws, the version stays empty and the request is still sent.
        String appVerName = "";
        try {
            appVerName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        params.put("type", RequestBody.create(MediaType.parse("text/plain"), "5"));
        params.put("PackageName", RequestBody.create(MediaType.parse("text/plain"), getPackageName()));
        params.put("Version", RequestBody.create(MediaType.parse("text/plain"), appVerName));
        params.put("Channel", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getUmChannel(this)));
        params.put("getlocation", RequestBody.create(MediaType.parse("text/plain"), "1"));
        // The audit state saved from the previous response is sent back with this request.
        params.put("restate", RequestBody.create(MediaType.parse("text/plain"), ""+ SPUtils.getAuditPermState(this)));
        // The dummy first parameter lets every later parameter, including the user agent, be
        // appended with a leading "&".
        String url = VoiceConfig.appSettingsUrl + "?1=1";
        url += IPUtil.getCheckParams(this);
        try {
            url += "&useragent=" + URLEncoder.encode(CommonUtil.getPhoneUa(VoiceApplication.appContext), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RentApi.post(this, url, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                // An empty result is ignored. Keys are read in order inside one try, so a missing
                // key stops the ones after it. For example, with no "location", getString throws
                // after the audit state is saved, and the city and pay-login flags keep their old
                // values.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int state = jsonObject.getInt("state");

                        // Only state 0 triggers the review-IP lookup, but every state value is
                        // saved.
                        if (state == 0) {
                            // 获取是否为强审核 IP
                            IPUtil.getReviewIp(VoiceApplication.appContext);
                        }

                        SPUtils.putAuditPermState(SplashActivity.this, state);

                        String location = jsonObject.getString("location");

                        // find() is true if any one of the six listed city names appears anywhere
                        // in the location text, not only when the whole text is that name.
                        Pattern pattern = Pattern.compile("(北京|上海|广州|深圳|杭州|南京)");// 匹配的模式
                        Matcher m = pattern.matcher(location);
                        SPUtils.putUserFirstCity(SplashActivity.this, m.find());

                        // A missing userPayLogin counts as 1, so it is stored as true; any other
                        // number is stored as false.
                        int userPayLogin = jsonObject.optInt("userPayLogin", 1);
                        SPUtils.putUserPayLogin(SplashActivity.this, userPayLogin == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFail(String msg) {

            }
        });
    }

    /**
     * Finishing the splash keeps it off the back stack, so Back from the main screen does not
     * return here.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }

    /**
     * Set by the first OAID message handled, so the second one (a result arriving after the
     * timeout, or the other way round) is ignored.
     */
    private boolean oaidWaitFinished = false;

    /**
     * This Handler has no explicit Looper, so it handles messages on the thread that built the
     * activity. The OAID result and the timeout are therefore handled one after another and read
     * the same flag.
     */
    private Handler oaidHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == oaidMessageWhat) {
                "OAID：".concat(String.valueOf(message.obj));
                if (!oaidWaitFinished) {
                    oaidWaitFinished = true;
                    // The timeout message carries no obj, so when the timeout wins, no OAID is
                    // saved.
                    if (message.obj != null) {
                        SPUtils.setDeviceOaid(SplashActivity.this, message.obj.toString());
                        "OAID：".concat(String.valueOf(message.obj));
                    }
                    goToMain();
                }
            }
        }
    };

    private void showPrivacyDialog() {
        privacyDialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.PrivacyCallback() {
            @Override
            public void onAgree() {
                VoiceApplication.getInstance().initUmengAndWx();
                DatabaseManager.init(AudioRecordDbHelper.getInstance(SplashActivity.this));
                DatabaseManager.getInstance(SplashActivity.this).canOpen();
                SPUtils.setAgreePrivacyState(SplashActivity.this);
                requestAppConfig();
                // The 5000 ms timeout is queued before the OAID is requested, so the splash moves
                // on even if Umeng never calls back.
                oaidHandler.sendEmptyMessageDelayed(oaidMessageWhat, 5000);
                // The OAID callback is turned into a handler message with the same what value, so
                // the result and the timeout pass through one check.
                UMConfigure.getOaid(SplashActivity.this, oaid -> sendOaid(oaid));
            }

            private void sendOaid(String oaid) {
                Message message = oaidHandler.obtainMessage();
                message.obj = oaid;
                message.what = oaidMessageWhat;
                oaidHandler.sendMessage(message);
            }

            @Override
            public void onCancel() {
                // 关闭 App
                finish();
            }
        });
        privacyDialog.show();
        privacyDialog.setOnDismissListener(dialog -> onPrivacyDialogDismissed(dialog));
    }

    private final int oaidMessageWhat = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {

        if(AcsParamUtil.floatingView == null) {
            // 清空临时目录
            CommonUtil.deleteFilesInFolder(VoiceConfig.tempDir);
        }

        // On the path where consent is already stored, goToMain runs right after requestAppConfig
        // without waiting for its callback, and no OAID is requested.
        if (SPUtils.getAgreePrivacyState(this)) {
            requestAppConfig();
            goToMain();
        } else {
            showPrivacyDialog();
        }
    }

    @Override
    protected void initView() {
        setupStatusBar(true);
    }

    @Override
    protected void onDestroy() {
        // A wait that is still queued is dropped, so a splash that was left opens no home screen.
        oaidHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

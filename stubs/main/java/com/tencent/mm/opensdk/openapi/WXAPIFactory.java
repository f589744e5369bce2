package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK (not served): an API handle for a phone without WeChat
 * unless the package com.tencent.mm is installed. It reports the installed WeChat's versionCode
 * as its support level (0 without WeChat), and a request goes out only to an installed WeChat. Its WeChat cashier never takes money: a
 * pay request is answered "cancelled by the user" to the app's wxapi.WXPayEntryActivity, the
 * way WeChat answers, and handleIntent reads that answer.
 */
public class WXAPIFactory {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String PREPAY_ID = "_wxapi_payresp_prepayid";

    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        return new IWXAPI() {
            private String registered;

            // the installed WeChat, or null when it is missing
            private PackageInfo weChat() {
                try {
                    return app.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            private boolean installed() {
                return weChat() != null;
            }

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return installed();
            }

            @Override
            public int getWXAppSupportAPI() {
                // its versionCode serves as the support level
                PackageInfo weChat = weChat();
                return weChat == null ? 0 : weChat.versionCode;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null || !installed()) {
                    return false;
                }
                if (req instanceof PayReq) {
                    Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
                            .putExtra(PREPAY_ID, ((PayReq) req).prepayId)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(answer);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.prepayId = intent.getStringExtra(PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK (not served): an API handle for a phone without WeChat
 * unless the package com.tencent.mm is installed. It reports support level 0 without WeChat,
 * and sends nothing: a request only reaches an installed WeChat, which this stand-in does not
 * talk to.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        return new IWXAPI() {
            private String registered;

            private boolean installed() {
                try {
                    app.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return installed();
            }

            @Override
            public int getWXAppSupportAPI() {
                return installed() ? 0x28000000 : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registered != null && installed();
            }
        };
    }
}

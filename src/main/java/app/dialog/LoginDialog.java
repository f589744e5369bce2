/*
 * Collects a phone number and an SMS code, asks the server to send a code, then asks it to check
 * the code. A passing check marks the user logged in and notifies the LoginListener. Both server
 * calls go through RentApi.post with the base parameters from params(), and isSuccess judges each
 * reply. A successful code request starts a 60-second countdown driven by countdownHandler and
 * tick(), and code requests are ignored while it runs. The close button and a cancel of the dialog
 * both report onLoginCancel, and dismiss() also stops any pending countdown tick.
 */
package app.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.UserBean;
import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import base.BaseDialog;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import storage.VoiceConfig;

/**
 * 手机号登录：获取验证码，校验通过后服务端把手机号绑定到本设备，保存登录状态并回调
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private LoginListener listener;
    // 重新获取验证码前剩余的秒数，0 表示可以获取
    private int countdown;
    /**
     * Bound to the main looper so the delayed runnables in tick() can update getCodeButton;
     * dismiss() clears its queue.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());

    public LoginDialog(Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_user_dialog;
    }

    @Override
    protected void init() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Touches outside are ignored, so the dialog closes only by the close button, a cancel
        // such as the back key, or a successful login.
        setCanceledOnTouchOutside(false);
        // 返回键关闭时同样算取消登录
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onLoginCancel();
        });
        phoneInput = findViewById(R.id.verify_phone_number);
        codeInput = findViewById(R.id.verify_code);
        getCodeButton = findViewById(R.id.messsage_code);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.login_click).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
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
        // Drops pending countdown ticks so no runnable keeps updating the button after the dialog
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click goes on only when CommonUtil.isFastClick() returns true; otherwise it is
        // dropped.
        if (!CommonUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.dialog_close) {
            // dismiss() does not fire the cancel listener set in init(), so the close button
            // reports onLoginCancel itself, exactly once.
            dismiss();
            if (listener != null) listener.onLoginCancel();
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        // The 11-character check runs for both the code button and the login button, after
        // trimming. For example, " 1380013800 " trims to 10 characters, so it only shows the
        // toast.
        if (phone.length() != 11) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.messsage_code) {
            // While countdown is above zero the tap does nothing, which blocks a second request
            // during the 60 seconds.
            if (countdown == 0) requestCode(phone);
        } else if (v.getId() == R.id.login_click) {
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                checkCode(phone, code);
            }
        }
    }

    /**
     * Each request carries the device id, the phone number and a fixed key as text/plain parts;
     * checkCode adds the code to a fresh map built here.
     */
    private Map<String, RequestBody> params(String phone) {
        Map<String, RequestBody> params = new HashMap<>();
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceId(context)));
        params.put("phoneNum", RequestBody.create(MediaType.parse("text/plain"), phone));
        params.put("key", RequestBody.create(MediaType.parse("text/plain"), "jisbsq"));
        return params;
    }

    // 服务端应答 code 为 1 表示成功
    private static boolean isSuccess(String result) {
        // Any parse problem (not JSON, not an object, a code that is not a number) yields false.
        // Only a code of 1 counts: {"code":1} passes and {"code":0} fails.
        try {
            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
            return json.has("code") && json.get("code").getAsInt() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private void requestCode(String phone) {
        RentApi.post(context, VoiceConfig.callbackBaseUrl + VoiceConfig.authCodePath, params(phone), new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                // A reply the server rejects is handled like a network failure and shows the same
                // retry toast.
                if (!isSuccess(result)) {
                    requestFail(result);
                    return;
                }
                Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
                // RentApi delivers callbacks on the main thread, so the countdown can start here
                // and touch views directly.
                countdown = 60;
                tick();
            }

            @Override
            public void requestFail(String msg) {
                Toast.makeText(context, "验证码获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 每秒刷新一次重新获取的倒计时
    private void tick() {
        // Trace from 60: the button shows 60s; each second the runnable decrements and redraws; at
        // 0 the original text returns, about 60 seconds after the start.
        if (countdown == 0) {
            getCodeButton.setText("获取验证码");
            return;
        }
        getCodeButton.setText(countdown + "s后重新获取");
        countdownHandler.postDelayed(() -> {
            countdown--;
            tick();
        }, 1000);
    }

    private void checkCode(String phone, String code) {
        Map<String, RequestBody> params = params(phone);
        params.put("code", RequestBody.create(MediaType.parse("text/plain"), code));
        RentApi.post(context, VoiceConfig.callbackBaseUrl + VoiceConfig.checkCodePath, params, new HttpCallBack() {
            @Override
            public void requestSuccess(String result) {
                // A rejected code leaves the dialog open so the user can try again, and nothing is
                // saved.
                if (!isSuccess(result)) {
                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                SPUtils.setLoginState(context, true);
                // 已加载的用户信息同时记为已绑定，回调里马上按它刷新
                UserBean.ResultBean user = UserInfoManager.getInstance().getUserBean(context);
                // The cached bean is null if user info was never loaded; in that case only the
                // saved login state changes.
                if (user != null) {
                    user.setIsbindPhone(1);
                    user.setPhoneNum(phone);
                }
                // The dialog is closed before the listener runs, so onLoginSuccess is called after
                // it is gone.
                dismiss();
                if (listener != null) listener.onLoginSuccess();
            }

            @Override
            public void requestFail(String msg) {
                Toast.makeText(context, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * onLoginSuccess follows a passing code check; onLoginCancel follows the close button or a
     * cancel of the dialog.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCancel();
    }
}

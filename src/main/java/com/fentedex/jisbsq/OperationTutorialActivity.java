/*
 * Shows a static tutorial page with highlighted words, a back button, and a button that opens
 * another app by package name and then closes this page. initView colours fixed character ranges
 * in two string resources. It also records the guide state through SPUtils.setWxGuideState each
 * time the view is built.
 */
package com.fentedex.jisbsq;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.utils.SPUtils;

public class OperationTutorialActivity extends BaseActivity implements View.OnClickListener {

    // 页面UI组件
    private ImageView returnButton;
    private TextView tipsText1,tipsText2;
    private TextView goWxButton;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_operation_tutorial;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // 设置状态栏
        setupStatusBar(true);
        returnButton = findViewById(R.id.img_return);
        returnButton.setOnClickListener(this);

        tipsText1 = findViewById(R.id.course_tips1);
        tipsText2 = findViewById(R.id.course_tips2);
        String tips1Str = getResources().getString(R.string.operation_tutorial_tips1);
        SpannableString ss1 = new SpannableString(tips1Str);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6868));
        // Colours characters 2 to 4, with the end index exclusive. The resource must be at least 5
        // characters long, or setSpan throws.
        ss1.setSpan(colorSpan1,2,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String tips2Str = getResources().getString(R.string.operation_tutorial_tips2);
        SpannableString ss2 = new SpannableString(tips2Str);
        ForegroundColorSpan colorSpan21 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6868));
        // Each range gets its own span object, because setting the same span instance again would
        // move it rather than add it. These ranges need the second string to be at least 19
        // characters long.
        ss2.setSpan(colorSpan21,7,11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan22 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6868));
        ss2.setSpan(colorSpan22,15,19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText1.setText(ss1);
        tipsText2.setText(ss2);

        goWxButton = findViewById(R.id.tv_go_wx);
        goWxButton.setOnClickListener(this);
        // Runs on every initView, not only the first time the page opens.
        SPUtils.setWxGuideState(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id==R.id.img_return){
            finish();
        }else if(id==R.id.tv_go_wx){
            try {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launch activity, which leads to the toast.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent!=null){
                    // NEW_TASK starts the other app in its own task, and finish() removes this
                    // page from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }else {
                    // 未安装微信
                    Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception from the launch is only logged, and the page stays open.
                e.printStackTrace();
            }
        }
    }
}

/*
 * Base for the app's screens: onCreate sets window flags, inflates the layout from getLayoutId,
 * registers the activity with AppManager, then runs initView before initData, so views exist by
 * the time data is loaded. onDestroy reports to AppManager before the platform teardown runs.
 */
package com.fentedex.jisbsq.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.utils.AppManager;
import com.fentedex.jisbsq.utils.ScreenUtil;
import com.fentedex.jisbsq.utils.StatusBarPublicUtil;
import com.fentedex.jisbsq.utils.SystemBarUtil;

public abstract class BaseActivity extends Activity {

    //设置状态栏
    public void setupStatusBar(boolean lightStatusBar) {
        //沉浸式状态栏
        SystemBarUtil.transparentStatusBar(BaseActivity.this);
        //设置状态栏字体的颜色
        //true 字体是黑色
        //false 字体是白色
        StatusBarPublicUtil.setLightStatusBar(BaseActivity.this, lightStatusBar);
        // Needs the current content view to contain R.id.system_bar, so call this only after
        // setContentView, for example from initView; otherwise findViewById returns null and the
        // next line throws.
        RelativeLayout systemBar = findViewById(R.id.system_bar);
        ViewGroup.LayoutParams layoutParams = systemBar.getLayoutParams();
        //获取系统状态栏高度，设置
        layoutParams.height = ScreenUtil.getStatusBarHeight();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout-fullscreen lets content draw under the status bar, which is why setupStatusBar
        // sizes a system_bar view to the bar height.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        //设置布局
        setContentView(getLayoutId());

        //activity添加到堆长栈
        AppManager.getAppManager().addActivity(this);

        //初始化控件
        initView();
        //初始化数据
        initData();

    }

    //获取布局Id
    protected abstract int getLayoutId();

    //初始化view
    protected abstract void initView();

    //初始化数据
    protected abstract void initData();

    @Override
    protected void onDestroy() {
        //结束Activity&从栈中移除该Activity
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

}

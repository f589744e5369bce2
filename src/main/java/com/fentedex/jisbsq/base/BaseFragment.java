/*
 * Base for fragments: onCreateView inflates the subclass layout from getLayoutId, hands the root
 * to initView, then calls initData, and returns the root for the platform to attach.
 */
package com.fentedex.jisbsq.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    //获取布局Id
    protected abstract int getLayoutId();

    //初始化view
    protected abstract void initView(View view);

    //初始化数据
    protected abstract void initData();


}

/*
 * Template fragment. onCreateView calls getExtraParams and loadViewLayout. If loadViewLayout
 * recorded a layout through setContentView, it inflates that layout, runs findViewById,
 * processLogic and setListener, and returns the view. With no layout recorded, it returns the
 * default view and skips those three steps.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.game.sdk.util.ResourceUtil;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements OnClickListener {
    public View mContentView;
    public LayoutInflater mInflater; //装载器
    private int resId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        getExtraParams();
        loadViewLayout();
        // resId is 0 when no layout was recorded; then nothing is inflated and mContentView stays
        // null.
        if (resId != 0) {
            mContentView = inflater.inflate(resId, container, false);
            findViewById();
            // Unlike in the activity bases, processLogic runs before setListener here.
            processLogic();
            setListener();
            return mContentView;
        } else
            return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 设置资源id
     *
     * @param layoutResID 布局resId
     */
    public void setContentView(int layoutResID) {
        this.resId = layoutResID;

    }

    /**
     * 设置资源id
     *
     * @param layoutName 布局名称
     */
    public void setContentView(String layoutName) {

        this.resId = ResourceUtil.getLayoutId(getActivity(), layoutName);
    }

    /**
     * 查找界面
     */
    public View findViewById(String resName) {
        // Valid only after onCreateView has inflated the layout; before that, mContentView is null
        // and this call throws.
        return mContentView.findViewById(ResourceUtil.getId(getActivity(), resName));
    }

    /**
     * 查找视图
     */
    public View findViewById(int resId) {
        return mContentView.findViewById(resId);
    }

    /**
     * 获取界面参数
     */
    protected abstract void getExtraParams();

    /**
     * 初始化组件
     */
    protected abstract void findViewById();

    /**
     * 载入布局
     */
    protected abstract void loadViewLayout();

    /**
     * 初始化监听器
     */
    protected abstract void setListener();

    /**
     * 处理逻辑
     */
    protected abstract void processLogic();
}

/*
 * Base activity that drops the title bar, builds its screen through five abstract steps called in
 * a fixed order from onCreate, and then registers itself with AppManager. Subclasses may look up
 * layouts and views by resource name instead of by generated ids.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.game.sdk.util.AppManager;
import com.game.sdk.util.ResourceUtil;

public abstract class AcBaseActivity extends FragmentActivity implements OnClickListener {
    protected Activity mContext;
    private int gravity_direction = Gravity.CENTER; //窗口方向

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before any content is set, which happens inside
        // initView via loadViewLayout; requesting a window feature after content exists throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before initView because the by-name setContentView and findViewById resolve ids
        // through mContext.
        mContext = this;
        initView();

        AppManager.getInstance().add(this);
    }

    private void initView() {
        // Order matters: views can only be found after loadViewLayout sets the layout, and
        // setListener needs the views that findViewById stored.
        getExtraParams();
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /**
     * 设置界面布局
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);


    }

    /**
     * 设置界面布局(布局名字控件)
     */
    public void setContentView(String layoutName) {
        super.setContentView(ResourceUtil.getLayoutId(mContext, layoutName));
    }

    /**
     * 初始化组件
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * 初始化组件（组件名字）
     */
    public View findViewById(String idName) {
        return super.findViewById(ResourceUtil.getId(mContext, idName));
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

/*
 * Base activity that fixes the setup order for its subclasses. onCreate removes the title bar,
 * runs the five abstract steps in a set order and then registers the activity with AppManager.
 * Layouts and views can also be looked up by resource name.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.game.sdk.util.AppManager;
import com.game.sdk.util.ResourceUtil;

/**
 * 基类Activity
 */
public abstract class PayBaseActivity extends Activity implements View.OnClickListener {

    protected Activity mContext;
    private int gravity_direction = Gravity.CENTER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes before
        // super.onCreate and initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before initView because the name-based setContentView and findViewById resolve ids
        // through mContext.
        mContext = this;
        initView();
        AppManager.getInstance().add(this);
    }

    /**
     * 这里的顺序是关键不能改变
     */
    private void initView() {
        // Extras are read first so later steps can use them. The layout loads before views are
        // found, listeners need those views, and processLogic runs last.
        getExtraParams();
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /**
     * 获取上个页面传递过来的参数
     */
    protected abstract void getExtraParams();

    /**
     * 配置布局
     */
    protected abstract void loadViewLayout();

    /**
     * findViewById
     */
    protected abstract void findViewById();

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 处理逻辑
     */
    protected abstract void processLogic();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void setContentView(String layoutName) {
        super.setContentView(ResourceUtil.getLayoutId(mContext, layoutName));
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public View findViewById(String idName) {
        return super.findViewById(ResourceUtil.getId(mContext, idName));
    }

}

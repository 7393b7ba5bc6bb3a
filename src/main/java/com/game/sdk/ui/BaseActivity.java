/*
 * Base dialog-style activity. Like a plain template activity, it drops the title, runs five
 * abstract setup steps in order and registers with AppManager. It also makes the window background
 * transparent and sizes the window, centred, from the screen orientation and size.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.util.AppManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;

/**
 * 基础的FragmentActivity，包装了独特的设置界面参数规则
 */
public abstract class BaseActivity extends FragmentActivity implements OnClickListener {
    protected Activity mContext;
    private int gravity_direction = Gravity.CENTER; //窗口方向

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();


        // Window changes come after initView, once the content has been set.
        Window window = getWindow();

        //窗口背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Portrait fixes the width and derives the height from it; landscape fixes the height and
        // uses half the width metric.
        if (CommonUtil.getScreenDirection(this) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

            int widthAll = CommonUtil.getScreenWidth(this);
            // Width tiers: a width of at least 720 gives 378dp, at least 480 gives 342dp, and
            // anything smaller gives nine tenths of the width metric, e.g. 400 gives 360.
            if (widthAll >= 720)
                layoutParams.width = CommonUtil.dip2px(this, 378);
            else if (widthAll >= 480)
                layoutParams.width = CommonUtil.dip2px(this, 342);
            else
                layoutParams.width = (CommonUtil.getWidthMetrics(this) * 9 / 10);
            // Height is the width times 24/22.5 times 9/10, about 0.96 times the width; e.g. a
            // width of 1000 gives (int)(1000 * 1.0667 * 9 / 10) = 960.
            layoutParams.height = (int) (layoutParams.width * (24 / 22.5f) * 9 / 10);
        } else { //横屏
            int heightAll = CommonUtil.getScreenHeight(this);
            // Same tiers applied to the height; the fallback is 0.88 * 9/10 of the height metric,
            // e.g. 400 gives (int)316.8 = 316.
            if (heightAll >= 720)
                layoutParams.height = CommonUtil.dip2px(this, 378);
            else if (heightAll >= 480)
                layoutParams.height = CommonUtil.dip2px(this, 342);
            else
                layoutParams.height = (int) (CommonUtil.getHeightMetrics(this) * 0.88f * 9 / 10);

            // Integer arithmetic: the multiply by 8 comes before the divide by 16, so 1920 gives
            // 960 and an odd width such as 1081 rounds down to 540.
            layoutParams.width = (CommonUtil.getWidthMetrics(this) * 8 / 16);

        }

        layoutParams.gravity = gravity_direction;

        // 设置 WindowManager
        window.setAttributes(layoutParams);

        AppManager.getInstance().add(this);
    }

    private void initView() {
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

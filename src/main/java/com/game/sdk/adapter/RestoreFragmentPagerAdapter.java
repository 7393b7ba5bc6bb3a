/*
 * Abstract base for the float menu's page adapters; it adds nothing to FragmentPagerAdapter beyond
 * passing on the FragmentManager.
 */
package com.game.sdk.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 悬浮菜单页面的 FragmentPagerAdapter 基类
 */
public abstract class RestoreFragmentPagerAdapter extends FragmentPagerAdapter {

    public RestoreFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}

/*
 * A lazily created process-wide singleton that owns at most one NewFloatMenu at a time. Showing
 * creates the button only when none exists, and hiding removes it and drops the reference so the
 * next show builds a fresh one.
 */
package com.game.sdk.widget;

import android.content.Context;

import com.game.sdk.util.ResourceUtil;
import com.game.sdk.widget.newpage.NewFloatMenu;

/**浮动按钮的管理类
 * 负责全局浮动按钮的管理
 */
public class FloatMenuManager {

	private static FloatMenuManager mFloatMenuManager;
	/** 当前显示的悬浮按钮 */
	private NewFloatMenu mFloatMenu;

	private FloatMenuManager() {
	}

	public static FloatMenuManager getInstance() {
		if (mFloatMenuManager == null) {
			// Double-checked locking: the lock is taken only while the instance is still null.
			synchronized (FloatMenuManager.class) {
				if (mFloatMenuManager == null) {
					mFloatMenuManager = new FloatMenuManager();
				}
			}
		}
		return mFloatMenuManager;
	}

	/**
	 * 显示浮动按钮
	 */
	public void showFloatMenu(Context context, int x, int y, String sdkToken, String sUid) {

		// While a button exists, later calls with new coordinates or session strings are ignored.
		if (mFloatMenu == null) {
			mFloatMenu = new NewFloatMenu(context, 
					ResourceUtil.getDrawableId(context, "ic_suspend"), x, y, sdkToken, sUid);
			
		}
	}

	/**
	 * 隐藏浮动按钮
	 */
	public void hideFloatMenu() {
		if (mFloatMenu != null){
			mFloatMenu.hideFloatMenu();
			// Clearing the reference lets the next showFloatMenu build a new button.
			mFloatMenu = null;
		}
	}
}

/*
 * Removes the current popup view from its window manager when both are set. It always clears the
 * popup reference, so a second call does nothing.
 */
package com.game.sdk.util;

import android.view.View;
import android.view.WindowManager;

/**
 * 通过 WindowManager 显示的弹出窗口
 */
public class WindowUtils {

    private static WindowManager sWindowManager;
    private static View sPopupView;

    public static void hidePopupWindow() {
        if (sPopupView != null && sWindowManager != null) {
            sWindowManager.removeView(sPopupView);
        }
        sPopupView = null;
    }
}

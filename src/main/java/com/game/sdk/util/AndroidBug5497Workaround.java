/*
 * Shrinks a dialog's content view to the visible window height while the soft keyboard is up, and
 * restores its own height when the keyboard goes. A global-layout listener on the content's first
 * child compares the visible frame with the screen height.
 */
package com.game.sdk.util;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时把内容高度缩到可见区域, 不被键盘挡住 (Android bug 5497)
 */
public class AndroidBug5497Workaround {

    /** 在 setContentView 之后调用 */
    public static void assistActivity(Dialog dialog) {
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        final int originalHeight = child.getLayoutParams().height;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mUsableHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                int usableHeight = r.bottom - r.top;
                // An unchanged usable height returns early, so the height set below does not start
                // another round of changes.
                if (usableHeight == mUsableHeight) {
                    return;
                }
                mUsableHeight = usableHeight;
                // With a 1920-pixel screen and a 1200-pixel usable frame, the gap of 720 exceeds
                // 480, so the height becomes 1200. A usable 1850 leaves a gap of 70 and restores
                // the original height.
                int screenHeight = child.getRootView().getResources().getDisplayMetrics().heightPixels;
                // 键盘占了屏幕四分之一以上才算弹出
                child.getLayoutParams().height = screenHeight - usableHeight > screenHeight / 4 ? usableHeight : originalHeight;
                child.requestLayout();
            }
        });
    }
}

/*
 * Shows a drawable resource scaled to the current screen width, treating bitmaps as drawn for a
 * 720 px wide screen.
 */
package com.game.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 按屏幕宽度缩放图片
 */
public class BitmapUtil {

    /** 图片按 720px 宽的屏幕设计 */
    private static final float DESIGN_WIDTH = 720f;

    public static void setImageResource(Context context, ImageView imageView, int resId, int screenWidth) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            // 不是位图(如 xml 图形), 原样显示
            imageView.setImageResource(resId);
            return;
        }
        // For example, on a 1080 px screen the scale is 1.5, so a 100x40 bitmap becomes 150x60.
        // The max(1, …) keeps a tiny result at least one pixel wide or high.
        float scale = screenWidth / DESIGN_WIDTH;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }
}

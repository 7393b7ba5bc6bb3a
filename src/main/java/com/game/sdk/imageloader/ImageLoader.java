/*
 * Keeps no state and loads nothing; its constructor ignores the context.
 */
package com.game.sdk.imageloader;

import android.content.Context;

/**
 * 图片加载器；界面目前只创建它，不加载图片
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}

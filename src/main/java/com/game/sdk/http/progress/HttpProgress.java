/*
 * Lets a request show and hide a progress indicator of any kind.
 */
package com.game.sdk.http.progress;

/**
 * 请求进度提示
 */
public interface HttpProgress {
    void show();

    void dismiss();
}

/*
 * Shows a ProgressDialog with fixed text that a touch outside does not close. show and dismiss
 * check isShowing first, so repeated calls in either direction do nothing extra.
 */
package com.game.sdk.http.progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 默认的请求进度提示：带文字的 ProgressDialog
 */
public class DefaultHttpProgress implements HttpProgress {

    private ProgressDialog mDialog;

    public DefaultHttpProgress(Context context, String message) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

package com.game.sdk.http.work;

import com.game.sdk.http.progress.HttpProgress;

import org.apache.http.Header;

/**
 * Shows the given progress view on start and dismisses it on failure and on finish; a null
 * progress turns all of these into no-ops.
 */
public abstract class ProgressDataCallback<T> implements DataCallback<T> {

    private HttpProgress mProgress;

    /**
     * If you want to initialize your own dialog, this method doesn't create a dialog by default.
     *
     * @param progress Dialog to initialize
     */
    public ProgressDataCallback(HttpProgress progress) {
        mProgress = progress;
    }

    /**
     * Left empty so subclasses override only what they need; the dialog is closed in onFinish.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, T responseBody) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Exception error) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onStart() {
        if (mProgress != null) {
            mProgress.show();
        }
    }

    @Override
    public void onFinish() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }
}

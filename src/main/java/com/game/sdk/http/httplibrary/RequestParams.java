package com.game.sdk.http.httplibrary;

/**
 * The library's RequestParams with getParamString opened up, so the form can be posted as a page
 * body (GameService).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    /**
     * Behaves as the library's own method; only its visibility changes.
     */
    @Override
    public String getParamString() {
        return super.getParamString();
    }
}

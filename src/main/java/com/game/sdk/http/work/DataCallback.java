package com.game.sdk.http.work;

import org.apache.http.Header;

/**
 * Callback contract used by JAsyncHttpResponseHandler; onStart runs before the request and
 * onFinish after it, so per-request UI such as progress dialogs can be paired across these two
 * hooks.
 */
public interface DataCallback<T> {
    /**
     * Fired when a request returns successfully, override to handle in your own code
     *
     * @param statusCode   the status code of the response
     * @param headers      return headers, if any
     * @param responseBody the body of the HTTP response from the server
     */
    void onSuccess(int statusCode, Header[] headers, T responseBody);

    /**
     * Fired when a request fails, override to handle in your own code
     *
     * @param statusCode   the status code of the response
     * @param headers      return headers if any
     * @param responseBody the response body if any
     * @param error        the underlying cause of the failure
     */
    void onFailure(int statusCode, Header[] headers, String responseBody, Exception error);

    /**
     * Fired when request is started, override to handle in your own code
     */
    public void onStart();

    /**
     * Fired when request is completed, override to handle in your own code
     */
    public void onFinish();
}

/*
 * Two-outcome callback: onSuccess gets a status code and typed data, and onFailure gets nothing.
 */
package com.game.sdk.sdk;

public interface SDKCallback<T> {
    public void onSuccess(int statusCode, T data);
    public void onFailure();
}

/*
 * Adapts the async library's text handler to DataCallback. Start and finish pass straight through,
 * a successful body is parsed by the BaseParser before onSuccess, and library failures are passed
 * on as Exceptions. With no callback, every event is dropped and the body is never parsed.
 */
package com.game.sdk.http.httplibrary;

import com.game.sdk.http.parserinterface.BaseParser;
import com.game.sdk.http.work.DataCallback;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 文本响应经解析器转成实体后交给 DataCallback；解析失败按请求失败处理。
 */
public class JAsyncHttpResponseHandler<T> extends TextHttpResponseHandler {

    private BaseParser<T> mParser;
    private DataCallback<T> mDataCallback;

    public JAsyncHttpResponseHandler(BaseParser<T> parser, DataCallback<T> dataCallback) {
        mParser = parser;
        mDataCallback = dataCallback;
    }

    @Override
    public void onStart() {
        if (mDataCallback != null) {
            mDataCallback.onStart();
        }
    }

    @Override
    public void onFinish() {
        if (mDataCallback != null) {
            mDataCallback.onFinish();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (mDataCallback == null) {
            return;
        }
        T data;
        try {
            data = mParser.parse(responseString);
        } catch (Exception e) {
            mDataCallback.onFailure(statusCode, headers, responseString, e);
            return;
        }
        mDataCallback.onSuccess(statusCode, headers, data);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (mDataCallback != null) {
            // Wraps a Throwable that is not an Exception, such as an Error, so it fits the
            // callback's Exception parameter.
            Exception error = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
            mDataCallback.onFailure(statusCode, headers, responseString, error);
        }
    }
}

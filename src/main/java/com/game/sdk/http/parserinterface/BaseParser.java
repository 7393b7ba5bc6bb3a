/*
 * Turns a response body into the type T that a request expects.
 */
package com.game.sdk.http.parserinterface;

/**
 * 把服务器返回的文本解析成实体
 */
public interface BaseParser<T> {
    T parse(String body);
}

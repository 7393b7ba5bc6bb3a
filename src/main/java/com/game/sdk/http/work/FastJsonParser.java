/*
 * Parses a body into the class given at construction with fastjson. The exception is String.class,
 * which returns the body itself unchanged; that is how GameSDK gets raw text.
 */
package com.game.sdk.http.work;

import com.alibaba.fastjson.JSON;
import com.game.sdk.http.parserinterface.BaseParser;

/**
 * fastjson 解析；String.class 时原样返回响应文本。
 */
public class FastJsonParser<T> implements BaseParser<T> {

    private Class<T> mClazz;

    public FastJsonParser(Class<T> clazz) {
        mClazz = clazz;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T parse(String body) {
        if (mClazz == String.class) {
            return (T) body;
        }
        return JSON.parseObject(body, mClazz);
    }
}

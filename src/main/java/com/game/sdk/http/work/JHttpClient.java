package com.game.sdk.http.work;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.game.sdk.http.httplibrary.JAsyncHttpResponseHandler;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.parserinterface.BaseParser;
import com.game.sdk.http.utils.NetWorkUtil;

import org.apache.http.client.CookieStore;

public class JHttpClient {

    /**
     * Long.MAX_VALUE marks a value that never expires.
     */
    public final static Long NOT_EXPIRED = Long.MAX_VALUE;
    public final static String POST = "post";
    public final static String GET = "get";

    /**
     * One shared client for the whole process, so cookies and headers set through this class apply
     * to every later request.
     */
    private static AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mAsyncHttpClient.post(url, params, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mAsyncHttpClient.get(url, params, responseHandler);
    }


    public static void setCookieStore(CookieStore cookieStore) {
        mAsyncHttpClient.setCookieStore(cookieStore);
    }

    public static void addHeader(String key, String value) {
        mAsyncHttpClient.addHeader(key, value);
    }

    public static String getUrlWithQueryString(String url, RequestParams params) {
        return AsyncHttpClient.getUrlWithQueryString(true, url, params);
    }

    /**
     * 请求服务器返回实体的基本数据
     *
     * @param context       上下文环境
     * @param url           url
     * @param params        请求参数
     * @param parser        返回参数解析类
     * @param method        请求方式（get/post）
     * @param dataCallback  返回数据回调接口
     */
    private static <T> void getServerData(Context context, String url, RequestParams params, final BaseParser<T> parser, final String method, final DataCallback<T> dataCallback) {
        // A missing parser is a programming error, so it throws rather than failing quietly
        // through the callback.
        if (parser == null) {
            throw new RuntimeException("BaseParse equals to null ,Please send a data parser");
        }
        // With no network the request is dropped after a toast; no callback method runs, not even
        // onStart or onFinish.
        if (!NetWorkUtil.isConnected(context)) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any method other than exactly "get" or "post", including null, sends nothing and calls
        // no callback.
        if (method != null && method.equals(GET)) {
            get(url, params, new JAsyncHttpResponseHandler<T>(parser, dataCallback));
        } else if (method != null && method.equals(POST)) {
            post(url, params, new JAsyncHttpResponseHandler<T>(parser, dataCallback));
        }
    }

    /**
     * 请求服务器返回实体的基本数据  通过post方式
     *
     * @param context       上下文环境
     * @param url           url
     * @param params        请求参数
     * @param parser        返回参数解析类
     * @param dataCallback  返回数据回调接口
     */
    public static <T> void post(Context context, String url, RequestParams params, BaseParser<T> parser, final DataCallback<T> dataCallback) {
        getServerData(context, url, params, parser, POST, dataCallback);
    }

    /**
     * 请求服务器返回实体的基本数据  通过get方式
     *
     * @param context       上下文环境
     * @param url           url
     * @param params        请求参数
     * @param parser        返回参数解析类
     * @param dataCallback  返回数据回调接口
     */
    public static <T> void get(Context context, String url, RequestParams params, BaseParser<T> parser, final DataCallback<T> dataCallback) {
        getServerData(context, url, params, parser, GET, dataCallback);
    }
    /**
     * 请求服务器返回实体的基本数据  通过post方式
     *
     * @param context       上下文环境
     * @param url           url
     * @param params        请求参数
     * @param clazz         实体的class，请求返回json自动翻译
     * @param dataCallback  返回数据回调接口
     */
    public static <T> void post(Context context, String url, RequestParams params, Class<T> clazz, final DataCallback<T> dataCallback) {
        // The class-based overloads wrap clazz in a FastJsonParser so the JSON body is turned into
        // a T before onSuccess runs.
        getServerData(context, url, params, new FastJsonParser<T>(clazz), POST, dataCallback);
    }

    /**
     * 请求服务器返回实体的基本数据  通过get方式
     *
     * @param context       上下文环境
     * @param url           url
     * @param params        请求参数
     * @param clazz         实体的class，请求返回json自动翻译
     * @param dataCallback  返回数据回调接口
     */
    public static <T> void get(Context context, String url, RequestParams params, Class<T> clazz, final DataCallback<T> dataCallback) {
        getServerData(context, url, params, new FastJsonParser<T>(clazz), GET, dataCallback);
    }


}

/*
 * Keeps the most recently set cookie list in a static field, replacing any earlier list.
 */
package com.game.sdk.util;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * 保存登录后的 cookie
 */
public class Util {

    private static List<Cookie> sCookies;

    public static void setCookies(List<Cookie> cookies) {
        sCookies = cookies;
    }
}

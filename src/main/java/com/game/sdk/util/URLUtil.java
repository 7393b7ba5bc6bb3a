package com.game.sdk.util;

/**
 * 取 url 里的参数
 */
public class URLUtil {

    /** 参数原样返回(未解码), 没有时返回 null */
    public static String getValueByName(String url, String name) {
        // Only the text after the first ? is searched; a URL without ? has no parameters.
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no = or with an empty name. The first match wins, so in
            // ?a=1&a=2 the value for a is 1.
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}

/*
 * Builds the string a request signature is computed over: pairs sorted by name, null values
 * skipped, and the rest joined as name=value with &.
 */
package com.game.sdk.util;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 签名用: 参数按名字排序后拼成 k=v&k=v
 */
public class HashMapUtil {

    public static String sort(List<? extends NameValuePair> pairs) {
        // Sorting a copy leaves the caller's list order unchanged.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(pairs);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                // compareTo orders by UTF-16 code unit, so uppercase names sort before lowercase.
                // Equal names keep their input order because Collections.sort is stable.
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            // RequestParams 不发送值为 null 的参数, 签名里也不算
            if (pair.getValue() == null) {
                continue;
            }
            // The separator goes before each pair after the first, so skipped pairs never leave a
            // leading or doubled &. For example, b=2, c=null, a=1 gives a=1&b=2.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair.getName()).append('=').append(pair.getValue());
        }
        return sb.toString();
    }
}

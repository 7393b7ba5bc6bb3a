/*
 * Creates an Apache HttpClient SSLSocketFactory that trusts the certificates in a raw app
 * resource: getSocketFactory loads that resource into a KeyStore of the platform default type and
 * hands it to the constructor, which passes it on to SSLSocketFactory as its trust store.
 */
package com.game.sdk.http.work;

import android.content.Context;

import com.game.sdk.R;
import com.game.sdk.util.L;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLCustomSocketFactory extends SSLSocketFactory {

    private static final String TAG = "SSLCustomSocketFactory";
    private static final String KEY_PASS = "KEYSTORE_PASSWORD";  // 证书密码

    public SSLCustomSocketFactory(KeyStore truststore) throws Throwable {
        super(truststore);
    }

    public static SSLSocketFactory getSocketFactory(Context context) {
        SSLSocketFactory socketFactory = null;
        try {
            // 导入证书的输入流
            InputStream trustStream = context.getResources().openRawResource(R.raw.cert9377);
            // 证书库
            KeyStore trustStore= KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                trustStore.load(trustStream, KEY_PASS.toCharArray());
            } finally {
                trustStream.close();
            }

            socketFactory = new SSLCustomSocketFactory(trustStore);
        } catch (Throwable e) {
            L.d(TAG,e.getMessage());
            e.printStackTrace();
        }
        return socketFactory;
    }
}

/*
 * Stores strings as UTF-8 files in the ACache folder under the app cache directory, one file per
 * key named by the key's hashCode. Each get builds a fresh handle on the same folder, so handles
 * share only the files.
 */
package com.game.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的文件缓存, 一个 key 一个文件, 放在应用的缓存目录
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // Creates the folder on every put so the first write can open its file; write errors are
        // printed and dropped.
        mDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 没有时返回 null */
    public String getAsString(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int n = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends early.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        // "abc" hashes to 96354, so its value lives in a file named "96354"; a negative hash gives
        // a name that starts with a minus sign.
        return new File(mDir, String.valueOf(key.hashCode()));
    }
}

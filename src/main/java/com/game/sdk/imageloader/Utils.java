package com.game.sdk.imageloader;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     *
     * 复制数据流
     *
     * @param is 输入流
     * @param os 输出流
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        // Copies in 1024-byte chunks until read returns -1; an exception ends the copy and is
        // thrown on, so a partial copy is not taken for a complete one.
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }
}

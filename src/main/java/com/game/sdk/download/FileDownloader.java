/*
 * Downloads one URL over a single HttpURLConnection into a file in the given directory, reporting
 * progress after each block written. download blocks the calling thread. exit, called from another
 * thread, sets a volatile flag that the read loop checks before each read.
 */
package com.game.sdk.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:文件下载器，把 url 指向的文件存进 dir（文件名取 url 路径的最后一段）。
 * 单连接顺序下载：context 与 threadNum 不参与下载。
 */
public class FileDownloader {
    private String mUrl;
    private File mSaveFile;
    private volatile boolean mExit;

    public FileDownloader(Context context, String url, File dir, int threadNum) {
        mUrl = url;
        String path = url.split("[?#]")[0];
        mSaveFile = new File(dir, path.substring(path.lastIndexOf('/') + 1));
    }

    /**
     * 阻塞下载，每写入一块回调一次已下载字节数和总字节数（未知时为 -1）
     */
    public void download(DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            // Any status other than 200 throws before the output file is opened, so no file is
            // created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("下载失败: HTTP " + conn.getResponseCode());
            }
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(mSaveFile);
            try {
                byte[] buffer = new byte[8192];
                int cur = 0;
                int len;
                // After exit the loop stops at its next check, and the file keeps the bytes
                // written so far.
                while (!mExit && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    cur += len;
                    if (listener != null) {
                        listener.onDownloadSize(cur, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 停止下载，正在进行的 download 在下一块后返回
     */
    public void exit() {
        mExit = true;
    }
}

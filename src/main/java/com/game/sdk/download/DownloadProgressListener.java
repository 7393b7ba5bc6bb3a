package com.game.sdk.download;

/**
 * Description:下载进度回调接口
 */
public interface DownloadProgressListener {
    /**
     *
     * @param curSize 当前已下载的字节数
     * @param maxSize 总字节数
     */
    public void onDownloadSize(int curSize,int maxSize);
}

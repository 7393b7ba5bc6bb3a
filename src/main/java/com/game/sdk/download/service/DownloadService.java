/*
 * Bound service that runs URL downloads on a shared thread pool and sends each download's progress
 * to a listener registered for that URL. The download method stores the listener and queues a
 * DownloadTask. That task creates the target directory and registers a FileDownloader under the
 * URL. It then fires the start callback and blocks in FileDownloader.download, passing progress
 * through the listener map. stopDownload finds the downloader by URL, calls exit and removes it.
 * Both maps are keyed by the URL string and used from the caller's thread and from pool threads,
 * so one is concurrent and the other synchronized.
 */
package com.game.sdk.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.game.sdk.download.DownloadProgressListener;
import com.game.sdk.download.FileDownloader;
import com.game.sdk.util.CommonUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:下载服务
 */
public class DownloadService extends Service {
    public final static String TAG = "DownloadService";
    //用来控制下载
    private ConcurrentHashMap<String,FileDownloader> mFileDownloadMap = new ConcurrentHashMap<String,FileDownloader>();
    //用来回调下载进度
    private Map<String,DownloadProgressListener> mDownloadSizeCallbackMap = Collections.synchronizedMap(new HashMap<String,DownloadProgressListener>());

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose getService returns this same service instance, so
        // clients call download and stopDownload on it directly.
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder{
        public DownloadService getService(){
            return DownloadService.this;
        }
    }

    /**
     * When a downloader already runs for this URL, the call does nothing: neither listener passed
     * here is stored or called.
     */
    public void download(String urlStr, DownloadProgressListener downloadProgressListener, OnStartDownLoadListener onStartDownLoadListener){
        FileDownloader fileDownloader = mFileDownloadMap.get(urlStr);
        // The map is filled only when the task runs on the pool thread, so two quick calls for the
        // same URL can both pass this check; the task's own check then starts only one.
        if(fileDownloader == null){//如果同一个应用在两个页面同时下载的话，判断是否存在,存在的话就不在重复添加
            // put replaces any earlier listener for this URL, unlike setDownloadProgressListener,
            // which keeps the first one.
            mDownloadSizeCallbackMap.put(urlStr,downloadProgressListener);
            DownloadTask downloadTask = new DownloadTask(urlStr,onStartDownLoadListener);
            ThreadPoolManager.getInstance().execute(downloadTask);
        }
    }

    public interface OnStartDownLoadListener{
        public void onStartDownload();
    }

    /**
     * Does nothing for a URL with no running downloader; after removal a new download call for the
     * URL queues a fresh task.
     */
    public void stopDownload(String urlStr){
        FileDownloader fileDownloader = mFileDownloadMap.get(urlStr);
        if(fileDownloader != null){
            fileDownloader.exit();
            mFileDownloadMap.remove(urlStr);
        }
    }

    private class DownloadTask implements Runnable{
        private String url;
        private OnStartDownLoadListener startListener;
        public DownloadTask(String urlStr, OnStartDownLoadListener onStartDownLoadListener){
            this.url = urlStr;
            this.startListener = onStartDownLoadListener;
        }

        @Override
        public void run() {
            //创建存放下载文件的目录
            File dir = CommonUtil.createDir("HJSDK1.0");
            // If the directory cannot be created the task just ends, and the progress listener
            // stored by download stays in the map.
            if(dir != null) {
                FileDownloader fileDownloader = mFileDownloadMap.get(url);
                if(fileDownloader == null) {//当该下载任务不存在的时候，进行下载
                    fileDownloader = new FileDownloader(getApplicationContext(), url, dir, 3);
                    // Registered before the start callback and the blocking download, so
                    // stopDownload can find it while it runs; a task for the same URL that
                    // registered first keeps the download.
                    if (mFileDownloadMap.putIfAbsent(url, fileDownloader) != null) {
                        return;
                    }
                    if (startListener != null) {
                        // Called on the pool thread, not the thread that called download.
                        startListener.onStartDownload();
                    }

                    try {
                        // The listener is looked up again on every progress report, so
                        // setDownloadProgressListener and removeDownloadProgressListener take
                        // effect while the download is running.
                        fileDownloader.download(new DownloadProgressListener() {
                            @Override
                            public void onDownloadSize(int curSize, int maxSize) {
                                DownloadProgressListener progressListener = mDownloadSizeCallbackMap.get(url);
                                if (progressListener != null) {
                                    progressListener.onDownloadSize(curSize, maxSize);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failure is only printed; the downloader is still removed below, and no
                        // listener is told of it.
                        e.printStackTrace();
                    }
                    // Finished, failed or stopped: a later download call for this URL starts again.
                    mFileDownloadMap.remove(url, fileDownloader);
                }
            }
        }
    }

    /**
     * Keeps the first listener registered for a URL; to replace it, call
     * removeDownloadProgressListener first.
     */
    public void setDownloadProgressListener(String urlStr,DownloadProgressListener downloadProgressListener){
        //如果给同一个应用设置过回调就不在设置
        if(mDownloadSizeCallbackMap != null && !mDownloadSizeCallbackMap.containsKey(urlStr)){
            mDownloadSizeCallbackMap.put(urlStr,downloadProgressListener);
        }
    }

    /**
     * Stops progress forwarding only; the download itself keeps running.
     */
    public void removeDownloadProgressListener(String urlStr){
        if(mDownloadSizeCallbackMap != null && mDownloadSizeCallbackMap.containsKey(urlStr)){
            mDownloadSizeCallbackMap.remove(urlStr);
        }
    }

}

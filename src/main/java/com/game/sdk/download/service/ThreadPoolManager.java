/*
 * Holds one process-wide cached thread pool, created eagerly with the class, which runs each
 * submitted task on an idle thread or a new one.
 */
package com.game.sdk.download.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务线程池（单例）
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService mPool = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mPool.execute(runnable);
    }
}

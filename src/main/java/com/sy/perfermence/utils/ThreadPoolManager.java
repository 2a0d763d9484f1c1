/*
 * Runs the sampling and upload tasks on a single fixed pool of three threads, created with the
 * singleton and not shut down here. Tasks beyond three wait in the pool's queue.
 */
package com.sy.perfermence.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small pool for the sampling and upload work.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager threadPoolManager;
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstence() {
        if (threadPoolManager == null) {
            synchronized (ThreadPoolManager.class) {
                if (threadPoolManager == null) {
                    threadPoolManager = new ThreadPoolManager();
                }
            }
        }
        return threadPoolManager;
    }

    public void putExecutableTasks(Runnable runnable) {
        // With up to three threads free, tasks may run at the same time and finish out of order,
        // unlike on TaskExecutor's single thread.
        executorService.execute(runnable);
    }
}

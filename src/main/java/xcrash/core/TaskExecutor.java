/*
 * Runs the report tasks on one background thread, one at a time and in the order they are
 * submitted, so reports sent through HttpClient.post go out in that order.
 */
package xcrash.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread on which the reports are built and sent, in order.
 */
public class TaskExecutor {
    private static volatile TaskExecutor instance = null;
    /**
     * A single worker thread, created with the singleton; tasks wait in its queue while one runs.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        // Returns at once; the task runs later on the worker thread.
        executor.execute(task);
    }
}

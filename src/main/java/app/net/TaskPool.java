/*
 * Submits PoolTask objects to the executor held in a field and keeps each task's Future in a map
 * keyed by the task. Submission attaches a shared callback, and when a task calls onTaskDone its
 * entry is removed. While the entry exists, the same task is not submitted again. Every map
 * operation runs under the pool's monitor, and failures are logged rather than thrown.
 */
package app.net;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class TaskPool {

    /**
     * While this is null or shut down, submit silently ignores every task.
     */
    public ThreadPoolExecutor executor;
    public ConcurrentHashMap<PoolTask, Future<?>> futures = new ConcurrentHashMap();
    public PoolTask.TaskCallback callback = new PoolTask.TaskCallback() {
        @Override
        public final void onTaskDone(PoolTask poolTask) {
            removeTask(poolTask);
        }
    };

    public final synchronized void removeTask(PoolTask poolTask) {
        try {
            this.futures.remove(poolTask);
        } catch (Throwable e) {
            ExceptionLogger.log(e, "TPool", "removeQueue");
            e.printStackTrace();
        }
    }

    public final synchronized void addTask(PoolTask poolTask, Future<?> future) {
        try {
            this.futures.put(poolTask, future);
        } catch (Throwable e) {
            ExceptionLogger.log(e, "TPool", "addQueue");
            e.printStackTrace();
        }
    }

    public final Executor getExecutor() {
        return this.executor;
    }

    public final synchronized void submit(PoolTask poolTask) {
        // A task already in the map is ignored, which blocks a duplicate submission until its
        // callback has removed it.
        if (!isPending(poolTask)) {
            // Only submit while the executor exists and has not been shut down
            if (this.executor != null && !this.executor.isShutdown()) {
                // Because submit holds the monitor, a task that completes on another thread before
                // addTask runs blocks in removeTask until submit returns, so its entry is still
                // removed afterwards.
                poolTask.callback = this.callback;
                try {
                    Future future = this.executor.submit(poolTask);
                    if (future != null) {
                        addTask(poolTask, future);
                        return;
                    }
                    return;
                } catch (RejectedExecutionException e) {
                    ExceptionLogger.log(e, "TPool", "addTask");
                    return;
                }
            }
            return;
        }
    }

    public final synchronized boolean isPending(PoolTask poolTask) {
        boolean containsKey;
        try {
            containsKey = this.futures.containsKey(poolTask);
        } catch (Throwable e) {
            ExceptionLogger.log(e, "TPool", "contain");
            e.printStackTrace();
            // If the lookup fails, the task counts as not pending and may be submitted.
            containsKey = false;
        }
        return containsKey;
    }

}

/*
 * Runs background work one task at a time on a single-thread pool behind a static instance.
 * execute stamps each Runnable with normal priority and a rising sequence number. submit passes it
 * through newTaskFor, and the resulting FutureTaskProxy is what waits in the priority queue.
 */
package io.flutter.plugins;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared background worker. Waiting tasks are FutureTaskProxy instances, so the queue runs
 * higher priorities first and, within a priority, the earlier submission first.
 */
public final class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();
    /**
     * incrementAndGet makes the first sequence 1 and each later one larger, so equal priorities
     * fall back to submission order.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Core and maximum size are both 1 and the queue is unbounded, so the pool never grows past
     * one thread and never rejects a task for lack of space. The 30 s keep-alive only affects
     * threads above the core size, so the single thread stays. A task submitted while no thread
     * exists starts that thread directly and skips the queue.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>()) {
        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            return new FutureTaskProxy<T>(runnable, value);
        }
    };

    public static ThreadUtils getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        // Every task gets JOB_PRIORITY_NORMAL, so the queue runs them in submission order. The
        // returned Future is dropped, so an exception from the task stays inside it and does not
        // reach the worker thread.
        executor.submit(new RunnableOrCallableProxy<Void>(runnable,
                JobPriority.JOB_PRIORITY_NORMAL, sequence.incrementAndGet()));
    }
}

package io.flutter.plugins;

import java.util.concurrent.Callable;

/**
 * Wraps a Runnable with the priority and sequence that FutureTaskProxy orders by.
 */
public class RunnableOrCallableProxy<V> implements Runnable, Callable<V> {
    private final Runnable runnable;
    private final int priority;
    private final int sequence;

    public RunnableOrCallableProxy(Runnable runnable, int priority, int sequence) {
        this.runnable = runnable;
        this.priority = priority;
        this.sequence = sequence;
    }

    public int getPriority() {
        return priority;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public V call() {
        runnable.run();
        return null;
    }
}

/*
 * Attaches fixed ordering data to a plain Runnable. Priority and sequence are set once in the
 * constructor and only read through the getters. run just delegates, so any exception from the
 * wrapped task passes straight up.
 */
package io.flutter.plugins;

/**
 * Wraps a Runnable with the priority and sequence that FutureTaskProxy orders by.
 */
public class RunnableOrCallableProxy<V> implements Runnable {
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
}

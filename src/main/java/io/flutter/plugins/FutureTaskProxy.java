/*
 * Extends FutureTask so that wrapped jobs can be ordered by priority and then by sequence. When
 * the wrapped Runnable or Callable is a RunnableOrCallableProxy, its sequence and priority are
 * copied at construction. Any other task keeps sequence 0 and normal priority.
 */
package io.flutter.plugins;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class FutureTaskProxy<V> extends FutureTask<V> implements Comparable<Object> {
    private int mSequence = 0;
    private int mPriority = JobPriority.JOB_PRIORITY_NORMAL;

    public FutureTaskProxy(Runnable runnable, V result){
        super(runnable, result);

        if (runnable instanceof RunnableOrCallableProxy){
            RunnableOrCallableProxy proxy = (RunnableOrCallableProxy) runnable;
            mSequence = proxy.getSequence();
            mPriority = proxy.getPriority();
        }
    }

    public FutureTaskProxy(Callable<V> callable){
        super(callable);
        if (callable instanceof RunnableOrCallableProxy){
            RunnableOrCallableProxy<V> proxy = (RunnableOrCallableProxy) callable;
            mSequence = proxy.getSequence();
            mPriority = proxy.getPriority();
        }
    }

    @Override
    public void run() {
        super.run();
    }

    int getSequence(){
        return mSequence;
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof FutureTaskProxy){
            FutureTaskProxy target = (FutureTaskProxy) o;

            int thisPriority = getPriority();
            int targetPriority = target.getPriority();
            if (thisPriority == targetPriority){
                // With equal priorities, the smaller sequence sorts first; sequences 3 and 5 give
                // -2.
                return  (getSequence() - target.getSequence());
            }
            // The reversed subtraction puts the higher priority first: this HIGH (4) against
            // target NORMAL (2) gives 2 - 4 = -2, so this sorts earlier.
            return targetPriority - thisPriority;
        }else if (o instanceof RunnableOrCallableProxy){
            RunnableOrCallableProxy target = (RunnableOrCallableProxy) o;
            int thisPriority = getPriority();
            int targetPriority = target.getPriority();

            if (thisPriority == targetPriority){
                return getSequence() - target.getSequence();
            }
            return targetPriority - thisPriority;
        }
        // Any other object counts as equal.
        return 0;
    }
}

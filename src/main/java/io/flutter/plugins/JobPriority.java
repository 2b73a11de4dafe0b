/*
 * Defines job priority levels as powers of two: LOW 1, NORMAL 2, HIGH 4 and IMMEDIATE 8.
 * FutureTaskProxy sorts larger values ahead of smaller ones.
 */
package io.flutter.plugins;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JobPriority{
    public static final int JOB_PRIORITY_LOW = 1;
    public static final int JOB_PRIORITY_NORMAL = JOB_PRIORITY_LOW << 1;
    public static final int JOB_PRIORITY_HIGH = JOB_PRIORITY_LOW << 2;
    public static final int JOB_PRIORITY_IMMEDIATE = JOB_PRIORITY_LOW << 3;

    /**
     * Marks int values that are one of the JOB_PRIORITY_* constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JobPriorityAnnotation{

    }
}

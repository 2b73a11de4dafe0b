/*
 * Declares shared SDK state, namely reg id, callback, app flag, retry count and server URL, plus a
 * Callback interface with no methods.
 */
package com.cmcm.sdk.report;

public abstract class PushSdkBase {


    protected String regId;

    static boolean debug;

    public static interface Callback {
    }

    protected Callback callback;
    protected String appFlag = null;
    protected String reason = null;
    protected volatile boolean initialized = false;


    protected int retryCount = 0;
    protected String serverUrl = null;

}

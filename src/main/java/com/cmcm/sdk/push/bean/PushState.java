/*
 * Process-wide holder of shared push state: the two recent-id queues that PushMessage uses to spot
 * repeats, a set of ids, and one reused UrlParams.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PushState {
    private ArrayList<String> pushIdQueue;
    private ArrayList<String> msgIdQueue;
    public Set<String> seenIds = new HashSet<String>();
    private UrlParams paramBuilder;
    private static PushState instance;

    private PushState() {

    }

    /**
     * Reuses a single UrlParams and points it at the latest context, so the caller's context
     * replaces any earlier one.
     */
    public final UrlParams getParamBuilder(Context context) {
        if (paramBuilder == null) {
            paramBuilder = new UrlParams(context);
        } else {
            paramBuilder.context = context;
        }
        return paramBuilder;
    }

    public static PushState getInstance() {
        if (instance == null) {
            synchronized (PushState.class) {
                if (instance == null) {
                    instance = new PushState();
                }
            }
        }
        return instance;
    }

    /**
     * Created lazily on first request; the same list is returned afterwards, and callers change it
     * in place.
     */
    public final ArrayList<String> getPushIdQueue() {
        if (pushIdQueue == null) {
            pushIdQueue = new ArrayList<>();
        }
        return pushIdQueue;
    }

    public final ArrayList<String> getMsgIdQueue() {
        if (msgIdQueue == null) {
            msgIdQueue = new ArrayList<>();
        }
        return msgIdQueue;
    }
}

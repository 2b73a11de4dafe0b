package com.alterel.base.crash.util.listener;

/**
 * Listener the app hands to CrashHandlerSDK.setCrashListener.
 */
public interface CrashListener {
}

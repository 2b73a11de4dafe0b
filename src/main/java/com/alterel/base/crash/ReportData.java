package com.alterel.base.crash;

/**
 * Extra data handed out with crash reports; CrashHandlerSDK creates it on first request.
 */
public class ReportData {
}

// Stand-in for OPPO's push callback adapter (not served here).
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {
}

// Stand-in for OPPO's push callback interface (not served here).
package com.coloros.mcssdk.callback;

public interface PushCallback {
}

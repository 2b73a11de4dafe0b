/*
 * Registered as a broadcast receiver but ignores every intent it receives.
 */
package com.weldeto.call.incomingcall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CallReceiver : BroadcastReceiver(){

    override fun onReceive(context: Context?, intent: Intent?) {
    }
}

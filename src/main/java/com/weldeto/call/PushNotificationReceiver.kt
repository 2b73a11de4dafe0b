/*
 * Opens MainActivity in a new task for any broadcast; the flag is needed because a receiver
 * context is no activity, and a null context does nothing.
 */
package com.weldeto.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PushNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val it = Intent()
        it.setClass(context,MainActivity::class.java)
        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.startActivity(it)
    }
}

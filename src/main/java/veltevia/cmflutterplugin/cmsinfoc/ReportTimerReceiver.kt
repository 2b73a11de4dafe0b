/*
 * Starts ReportService for every broadcast it receives, so whatever sends that broadcast drives
 * how often reports go out; a null context is ignored.
 */
package veltevia.cmflutterplugin.cmsinfoc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ReportTimerReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if(context!=null){
            val i = Intent(context,ReportService::class.java)
            context.startService(i)
        }

    }
}

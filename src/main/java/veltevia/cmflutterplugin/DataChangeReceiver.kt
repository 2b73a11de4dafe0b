/*
 * Acts only on broadcasts whose action equals the datachange string, calling a.a().b() for them;
 * null intents and other actions are ignored.
 */
package veltevia.cmflutterplugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ijinshan.cloudconfig.deepcloudconfig.a

class DataChangeReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent != null && intent.action == "com.ijinshan.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange") {
      a.a().b()
    }
  }
}

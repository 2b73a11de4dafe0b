/*
 * Sends pending reports on the IntentService worker thread when started, and does nothing until
 * InfocClient has been initialized.
 */
package veltevia.cmflutterplugin.cmsinfoc

import android.app.IntentService
import android.content.Intent
import veltevia.cmflutterplugin.kinfoc.InfocClient

internal class ReportService : IntentService("ReportService") {


    override fun onHandleIntent(intent: Intent?) {
        if (InfocClient.isInitialized())
            InfocClient.getInstance().reportNow()
    }
}

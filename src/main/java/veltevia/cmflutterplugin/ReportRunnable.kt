/*
 * Holds one report's table, parameter string and flag until an executor runs it, then makes a
 * single call to the shared InfocClient with them.
 */
package veltevia.cmflutterplugin

import veltevia.cmflutterplugin.kinfoc.InfocClient

/**
 * Sends one report on the report thread; withCommon is passed on as the force flag.
 */
class ReportRunnable(private val table: String, private val params: String, private val withCommon: Boolean) : Runnable {
  override fun run() {
    InfocClient.getInstance().report(table, params, withCommon)
  }
}

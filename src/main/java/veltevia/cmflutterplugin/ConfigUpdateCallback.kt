/*
 * Supplies app identity on request: the configured channel, the package name, the installed
 * version name (empty if null) and an empty string.
 */
package veltevia.cmflutterplugin

import android.content.Context
import com.ijinshan.cloudconfig.a.a

class ConfigUpdateCallback(private val appConfig: AppConfig, private val context: Context) : a {

  override fun a(): String {
    return appConfig.cubeChannel
  }

  override fun b(): String {
    return context.packageName
  }

  override fun c(): String {
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
  }

  override fun d(): String {
    return ""
  }
}

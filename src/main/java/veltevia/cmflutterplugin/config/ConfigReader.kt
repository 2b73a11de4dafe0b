/*
 * Reads one key from the cloud config entries of a function type and section, and returns the
 * fallback whenever none exist or anything throws.
 */
package veltevia.cmflutterplugin.config

import org.json.JSONObject

object ConfigReader {
  fun <T> readConfig(functionType: Int, section: String, key: String, fallback: T): T {
    try {
      val configs = com.ijinshan.cloudconfig.deepcloudconfig.a.a().a(functionType, section)
              ?: throw Exception("No config")
      if (configs.isEmpty()) {
        throw Exception("No config")
      }

      // With several entries, the first whose JSON has key wins, else the first entry; a single
      // entry is used as is.
      val config = configs.firstOrNull { if (configs.size > 1) JSONObject(it.data).has(key) else true } ?: configs[0]

      val data = config.data
      val json = JSONObject(data)

      // A Boolean is true unless the stored string is "0", so a missing key yields true.
      return when (fallback) {
        is Int -> json.optInt(key, fallback) as T
        is String -> json.optString(key, fallback) as T
        is Long -> json.optLong(key, fallback) as T
        is Boolean -> (json.optString(key) != "0") as T
        else -> fallback
      }
    } catch (e: Exception) {
      return fallback
    }
  }
}

/*
 * Holds process-wide settings for the app's stats reporting and wires them into CmFlutterPlugin.
 * MainActivity calls AppUtils.initialize, which builds an AppConfig from shared-preference values
 * and hands it, with a CallInfocDelegate, to the plugin. Repeat calls are ignored through the
 * initialized flag. The Dart side updates language and screen values over the settings channel
 * through ChannelCallHandler, and CallInfocDelegate reads them back when it builds the public
 * parameter string. That string is cached in MainActivity.requestParams and shared across delegate
 * calls, so values changed after it is built stay out of it unless the cache is rebuilt.
 */
package com.weldeto.call

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import veltevia.cmflutterplugin.AppConfig
import veltevia.cmflutterplugin.AppInfoProvider
import veltevia.cmflutterplugin.CmFlutterPlugin
import veltevia.cmflutterplugin.device.getAndroidId
import veltevia.cmflutterplugin.device.getMcc
import veltevia.cmflutterplugin.device.getMnc
import veltevia.cmflutterplugin.device.getResolution
import veltevia.cmflutterplugin.device.getScreenSize
import veltevia.cmflutterplugin.kinfoc.InfocClient
import veltevia.cmflutterplugin.kinfoc.NetworkUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.ChannelUtil

internal object CallConfig {

    /**
     * Set before any initialization work is done, so initialize runs its body at most once per
     * process.
     */
    private var initialized = false
    /**
     * Chosen over releaseUrl only when the flutter.isDeveloper preference is true, and both are
     * read only inside initialize.
     */
    var debugUrl = "https://debug.stats-backend.example/c/v2/"

    private var releaseUrl = "https://release.stats-backend.example/c/v2/"

    /**
     * MainActivity registers ChannelCallHandler on this name, so the Dart side must open a channel
     * with the same string.
     */
    var settingsChannel = "infoc.cmreport/settings"


    /**
     * Sent as the cl parameter; setLanguage overwrites it, and a null language argument stores ""
     * rather than restoring this default.
     */
    var language = "zh_CN"

    /**
     * Filled from the context on the first initialize and empty before that.
     */
    var packageName: String = ""


    fun isInitialized(): Boolean {
        return initialized
    }

    fun markInitialized() {
        initialized = true
    }


    object AppUtils {

        fun initialize(c: Context) {
            if (!isInitialized()) {
                // Marked before the work below, so a second call skips initialization even if this
                // one threw partway.
                markInitialized()
                packageName = c.packageName
                val infocDelegate = CallInfocDelegate(c)
                // Keys use the shared_preferences "flutter." prefix so the Dart side can read
                // them. A missing utm_source falls back to the local channel id (ChannelUtil).
                val utmSource = c.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                    .getString("flutter.utm_source", ChannelUtil.getLocalChannelIdString(c))
                // 开发者模式下使用调试地址
                val serverUrl = if (c.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                        .getBoolean("flutter.isDeveloper", false)
                ) debugUrl else releaseUrl
                val appConfig = AppConfig("YOUR_PRODUCT_ID", utmSource, "YOUR_PRODUCT_ID_public", serverUrl)
                CmFlutterPlugin.init(c, appConfig, infocDelegate)
            }
        }

        /**
         * Packs the dotted version as major*10000 + minor*100 + patch, so "1.1.0" gives "10100"; a
         * part that fails to parse, or fewer than three parts, leaves the dotted string as the
         * result.
         */
        fun getVersionCode(): String {
            var versionCode: String = "1.1.0"
            try {
                val strs = versionCode.split(".")
                val v = ((strs[0].toInt() * 10000 + strs[1].toInt() * 100 + strs[2].toInt()).toString())
                versionCode = v
            } catch (e: Exception) {

            }
            return versionCode
        }


        // 返回值：0 无网络，1 移动网络，2 WiFi，3 其他或未知
        fun getNetworkType(context: Context): Int {
            // Any failure, such as a missing service or permission, lands in the catch and yields
            // 3.
            try {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = manager.activeNetworkInfo
                return if (networkInfo == null || !networkInfo.isConnected) {
                    0
                } else {
                    val type = networkInfo.type
                    val subType = networkInfo.subtype
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        // A WiFi type counts as 2 only when NetworkUtil.isWifiConnected agrees;
                        // otherwise it falls through to 3.
                        if (NetworkUtil.isWifiConnected(context)) {
                            return 2
                        }
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        return 1
                    }
                    return 3
                }
            } catch (e: Exception) {

            }
            return 3
        }

        /**
         * Every known method answers success(null) except getMCC, which returns the SIM country
         * code, and unknown names get notImplemented.
         */
        class ChannelCallHandler(private val activity: MainActivity) : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                if (call.method.equals("setLanguage")) {
                    val language = call.argument<String>("language")
                    CallConfig.language = language ?: ""
                    result.success(null)
                } else if (call.method.equals("setScreenSize")) {
                    val resolution = call.argument<Int>("resolution") ?: 0
                    // Stored under the keys getResolution and getScreenSize read back; a missing
                    // argument stores 0 or "".
                    activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putInt("flutter.infoCResolution", resolution).apply()
                    val screenSize = call.argument<String>("size") ?: ""
                    activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.infocScreensize", screenSize).apply()
                    result.success(null)
                } else if (call.method.equals("setNetworkType")) {
                    // Accepted without storing anything; the nettype parameter is measured locally
                    // by getNetworkType.
                    result.success(null)
                } else if (call.method.equals("getMCC")) {
                    result.success(getMcc(activity))
                } else {
                    result.notImplemented()
                }
            }
        }


        /**
         * Supplies the plugin with the common query parameters, the reporting pass in refresh and
         * the path of the format file.
         */
        class CallInfocDelegate(val context: Context) : AppInfoProvider() {

            override fun getPublicParams(): String {
                // The string is rebuilt when no cached copy exists or the flutter.firebaseuid
                // preference is empty, and reused otherwise.
                if (MainActivity.requestParams == null || context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.firebaseuid", "").isEmpty() ) {
                    val builder = StringBuilder()
                    builder.apply {
                        // getAndroidId pads to 32 characters, so dropping the first 16 keeps the
                        // last 16; for a 16-character id that is the id itself.
                        append("xaid=${getAndroidId(context).substring(16, getAndroidId(context).length)}")
                        append("&idfa=null")
                        append("&mcc=" + getMcc(context))
                        append("&ver=" + getVersionCode())
                        append("&cn=null")
                        append("&cn2=null")
                        append("&cl=" + language)
                        append("&apilevel=" + Build.VERSION.SDK_INT)
                        append("&brand=" + Build.MANUFACTURER)
                        append("&model=" + Build.MODEL)
                        append("&nettype=" + getNetworkType(context))
                        append("&mnc=" + getMnc(context))
                        append("&theme=com.weldeto.call")
                        append("&state=0")
                        append("&resolution=" + getResolution(context))
                        append("&screensize=" + getScreenSize(context))
                        append("&system=0")
                        append("&prodid=1")
                        append("&uptime=${System.currentTimeMillis()}")
                        // The package manager gives install time in milliseconds, divided here to
                        // seconds.
                        append("&installtime=${context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime / 1000}")
                        append("&pid=0")
                    }
                    MainActivity.requestParams = builder.toString()
                }

                var str = MainActivity.requestParams
                // Each call appends a fresh uptime in seconds after the cached string, so repeated
                // calls differ in this tail.
                str += "&uptime=${System.currentTimeMillis() / 1000}"
                return str
            }

            override fun refresh() {
                // Each stored line is an event id, a space, then the data: "click a=1" reports id
                // "click" with "a=1". A line with no space reports the whole line as both id and
                // data, and empty lines are skipped.
                val reportList = context.loadReportItems()
                for (item in reportList) {
                    var itemStr = item
                    if (itemStr.isNotEmpty()) {
                        val eventID = itemStr.split(" ")[0]
                        val eventIDString = "$eventID "//eventID后面有个空格，一并去掉
                        itemStr = itemStr.replaceFirst(eventIDString, "")
                        // A failed report is swallowed so the remaining lines are still sent.
                        try {
                            InfocClient.getInstance().report(eventID, itemStr, true)
                        } catch (e: Exception) {
                        }

                    }
                }
            }

            override fun getFormatFilePath(): String {
                return "flutter_assets/assets/kfmt.dat"
            }

        }
    }
}

/*
 * Bridges the "cm_flutter_plugin" Flutter method channel to native reporting, device lookups and
 * cloud config values, with all shared state held in companion fields. init must run before any
 * channel call: it stores the context, provider and config, starts a dedicated report thread,
 * installs config files, starts InfocClient, registers the cloud config callback and finally sets
 * isReady. register binds the channel to a new handler instance, and onMethodCall dispatches by
 * method name, posting reports to the report thread and answering every other call on the caller's
 * thread.
 */
package veltevia.cmflutterplugin

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import veltevia.cmflutterplugin.config.ConfigReader
import veltevia.cmflutterplugin.device.getAndroidId
import veltevia.cmflutterplugin.device.getMcc
import veltevia.cmflutterplugin.device.getMnc
import veltevia.cmflutterplugin.kinfoc.ConfigFileInstaller
import veltevia.cmflutterplugin.kinfoc.InfocClient
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import java.util.Locale

class CmFlutterPlugin : MethodCallHandler {

  companion object {
    /**
     * 插件是否在等待启动
     */
    @JvmStatic
    var isPaused: Boolean = false
      private set

    @JvmStatic
    fun unpause(con: Boolean) {
      isPaused = false
    }

    /**
     * 插件是否启动完毕，一些基础功能会依赖这个
     */
    @JvmStatic
    var isReady: Boolean = false
      private set

    @JvmStatic
    fun markReady(ready: Boolean) {
      isReady = true
    }


    /**
     * 日常使用的 Context 对象
     */
    @JvmStatic
    lateinit var appContext: Context

    /**
     * 提供 App 相关信息，版本号，App Channel 等
     */
    @JvmStatic
    lateinit var provider: AppInfoProvider

    /**
     * 常用的配置信息
     */
    @JvmStatic
    lateinit var appConfig: AppConfig

    /**
     * 上报专用的线程
     */
    @JvmStatic
    lateinit var reportHandlerThread: HandlerThread

    /**
     * 上报专用的线程处理器
     */
    @JvmStatic
    lateinit var reportHandler: Handler

    /**
     * 插件注册时的 Registrar
     */
    lateinit var registrar: PluginRegistry.Registrar

    /**
     * 插件初始化：上报线程、配置文件、上报客户端和云端配置回调，完成后标记为就绪
     */
    @JvmStatic
    fun init(context: Context, config: AppConfig, appInfoProvider: AppInfoProvider) {
      appContext = context.applicationContext
      provider = appInfoProvider
      appConfig = config
      reportHandlerThread = HandlerThread("cm_flutter_report")
      // The thread must be started before its looper is read; every ReportRunnable posted to this
      // handler then runs on that one thread, in post order.
      reportHandlerThread.start()
      reportHandler = Handler(reportHandlerThread.looper)
      // kctrl.dat must be in the files dir before InfocClient reads it.
      ConfigFileInstaller.copyConfigFiles(appContext)
      InfocClient.getInstance()
      InfocClient.init()
      InfocClient.getInstance().startReceivers()
      com.ijinshan.cloudconfig.deepcloudconfig.a.a().a(ConfigUpdateCallback(config, appContext))
      // Set last, so report calls that arrive while init is still running are dropped by the
      // isReady check instead of using half-built state.
      markReady(true)
    }

    @JvmStatic
    fun register(registrar: PluginRegistry.Registrar) {
      // Each registration creates a new handler instance, but all of them share the companion's
      // state.
      this.registrar = registrar
      val channel = MethodChannel(registrar.messenger(), "cm_flutter_plugin")
      channel.setMethodCallHandler(CmFlutterPlugin())
    }
  }

  /**
   * Where the app's assets hold the table-format file.
   */
  object AssetPaths {
    /**
     * Reads provider on every call, so it works only after init.
     */
    @JvmStatic
    fun path(): String = provider.getFormatFilePath()
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when {
      "report" == call.method -> {
        // Before init a report is answered with a null success and discarded, so the Dart side
        // sees no error.
        if (!isReady) {
          result.success(null)
          return
        }
        val table: String? = call.argument("table")
        val payload: Map<String, Any>? = call.argument("payload")
        val withCommon: Boolean? = call.argument("force")
        if (table != null && withCommon != null && payload != null) {
          // Example: payload {a=1, b=x} becomes "a=1&b=x", in the map's key order; a null value is
          // written as "key=null".
          val paraStr =
                  payload.keys.map { key -> "$key=${payload[key]}" }.toList().joinToString("&")
          reportHandler.post(ReportRunnable(table, paraStr, withCommon))
          // Success is returned as soon as the report is queued, before it runs.
          result.success(null)
        } else
          result.error("Invalid Arg", "Table name and paylaod cannot be null", null)
      }
      "getLocale" == call.method -> result.success(Locale.getDefault().toString())
      "mnc" == call.method -> result.success(getMnc(appContext))
      "mcc" == call.method -> result.success(getMcc(appContext))
      "uuid" == call.method -> result.success(getAndroidId(appContext))
      "cubeVal" == call.method -> {
        val fallback = call.argument<Any>("fallback")
        // A missing functionType defaults to 1, but one that is present with a null value stays
        // null and leads to the error branch below.
        val type: Int? = if (call.hasArgument("functionType")) call.argument<Int>("functionType") else 1
        val section: String? = call.argument<String>("section")
        val key: String? = call.argument<String>("key")
        if (type != null && section != null && key != null) {
          // The runtime type of fallback also picks how the value is read; see ConfigReader.
          result.success(ConfigReader.readConfig(type, section, key, fallback))
        } else {
          result.error("Invalid Arg", "Function type & section / key cannot be null", null)
        }
      }
      "killSelf" == call.method -> System.exit(0)
      else -> result.notImplemented()
    }
  }
}

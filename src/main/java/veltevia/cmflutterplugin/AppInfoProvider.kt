package veltevia.cmflutterplugin

/**
 * The host app supplies a subclass, which is stored in CmFlutterPlugin.provider.
 */
abstract class AppInfoProvider {

  /**
   * apk 包对应的 cube_chanel
   */
  abstract fun getChannel(): String

  /**
   * 获取 versionName
   */
  abstract fun getVersionName(): String

  /**
   * 重新获取参数
   */
  abstract fun refresh()
}

package veltevia.cmflutterplugin

/**
 * The host app supplies a subclass, which is stored in CmFlutterPlugin.provider.
 */
abstract class AppInfoProvider {

  /**
   * 上报包头公共表（infocPublicTable）的字段，形如 "a=1&b=2"
   */
  abstract fun getPublicParams(): String

  /**
   * 表格式文件在 assets 中的路径
   */
  abstract fun getFormatFilePath(): String

  /**
   * 重新获取参数
   */
  abstract fun refresh()
}

package veltevia.cmflutterplugin

/**
 * Primary constructor is private, so callers use the four-argument one. That constructor fixes
 * infocProductId to 432 and infocVer to 1.
 */
data class AppConfig private constructor(
        // 0. Cube SDK 的产品名称
        val cubeProductName: String,
        // 1. App 的 channel 信息
        val cubeChannel: String,
        // 2. infoc 的 product id
        val infocProductId: Int,
        // 3. 在 infoc 上报表时的公共字段
        val infocPublicTable: String,
        // 4. infoc 的上报地址
        val infocServerUrl: String,
        // 5. infoc 上报包的版本号
        val infocVer: Byte

) {
        constructor(cubeProductName: String, cubeChannel: String, infocPublicTable: String, infocServerUrl: String) :
                this(cubeProductName, cubeChannel, 432, infocPublicTable, infocServerUrl, 1)

        override fun toString(): String {
                return "CmAppConfig(cubeProductName=$cubeProductName, cubeChanneld=$cubeChannel, infocProductId=$infocProductId, infocPublicTable=$infocPublicTable, infocServerUrl=$infocServerUrl, infocVer=$infocVer)"
        }
}

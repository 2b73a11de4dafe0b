/*
 * Reads device values for report parameters: SIM codes cut from the operator string, a zero-padded
 * Android ID, and the screen values stored through the settings channel. Failures while reading
 * the SIM operator give "".
 */
package veltevia.cmflutterplugin.device

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

fun getMcc( context:Context):String{
    try {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = telephony.simOperator
        // The SIM operator string is MCC then MNC, so "12345" gives "123"; a null or shorter value
        // gives "".
        return if (operator != null && operator.length >= 3) operator.substring(0, 3) else ""
    }catch (e:Throwable){

    }

    return ""
}


fun getMnc(context:Context): String {

    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    var operator: String? = null
    try {
        operator = telephony.simOperator
    }catch (e:Exception){}
    // Only characters 3 and 4 are returned, so "12345" gives "45"; fewer than five characters give
    // "".
    return if (operator != null && operator.length >= 5) operator.substring(3, 5) else ""
}

fun getAndroidId(context: Context): String {
    val cr = context.contentResolver
    val str = Settings.System.getString(cr, Settings.Secure.ANDROID_ID)
    val sb = StringBuilder()
    val length = str?.length ?: 0
    // Zeros are prepended up to 32 characters, and an id already that long gets none; a
    // 16-character id gets 16 zeros in front.
    for (i in 0 until 32 - length) {
        sb.append('0')
    }
    if (str != null) {
        sb.append(str)
    }
    return sb.toString()
}

/**
 * The resolution and screen size the settings channel's setScreenSize stored; 0 and "" before.
 */
fun getResolution(context: Context): Int {
    return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getInt("flutter.infoCResolution", 0)
}

fun getScreenSize(context: Context): String {
    return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.infocScreensize", "") ?: ""
}

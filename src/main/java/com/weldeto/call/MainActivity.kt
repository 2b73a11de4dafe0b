/*
 * Hosts the Flutter UI and bridges it to native code. On creation it registers plugins,
 * initializes stats reporting, and attaches the settings-channel handler and the CallKillerUtil
 * channel. It then lets content draw under a transparent status bar. It also turns the result of
 * the permission request with code 1 into a status number sent back to Dart.
 */
package com.weldeto.call

import android.Manifest
import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.weldeto.call.CallConfig.AppUtils
import com.cm.callkiller.util.CallKillerUtil
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {

    companion object {
        /**
         * Cached public parameter string built by CallInfocDelegate.getPublicParams; null until
         * first built and shared by the whole process.
         */
        var requestParams: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        // Only the first activity creation in a process does work here; later ones return at once.
        AppUtils.initialize(this)
        MethodChannel(flutterView, CallConfig.settingsChannel).setMethodCallHandler(
            AppUtils.ChannelCallHandler(
                this
            )
        )

        CallKillerUtil.setupChannel(flutterView, this, this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Content is laid out under the status bar, and the window draws the bar itself with
            // color 0, fully transparent.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0
        }

    }

    @TargetApi(23)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Sent to Dart as AndroidAutorityBack: 1 granted, 0 denied with no rationale to show for
        // any of the three permissions, 2 denied while a rationale may still be shown; other
        // request codes go to super and report 0.
        var permStatus = 2
        if (requestCode == 1) {
            // Exactly one result is expected; a request returning several results counts as denied
            // even if all were granted.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限申请成功

                permStatus = 1
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CALL_PHONE
                    ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_CONTACTS
                    )
                ) {
                    permStatus = 0
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            permStatus = 0
        }
        CallKillerUtil.methodChannel
            .invokeMethod("AndroidAutorityBack", permStatus)
    }


}

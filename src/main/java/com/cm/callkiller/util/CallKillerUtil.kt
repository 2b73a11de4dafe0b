/*
 * Connects a Flutter UI to Android call control, permission checks and a spam-number database
 * through one method channel named "callkiller/util". setupChannel must run before anything reads
 * methodChannel; it installs a single handler that picks a branch by method name and replies
 * through result. Database branches do their work on the ThreadUtils executor and reply on the UI
 * thread. Ending a call goes through the hidden ServiceManager phone binder and the endCall
 * extension at the end of the file. The branches that request permissions, dial, forward or open
 * settings never call result.
 */
package com.cm.callkiller.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import veltevia.cmflutterplugin.device.getAndroidId
import veltevia.cmflutterplugin.digest.Md5Util
import com.android.internal.telephony.ITelephony
import com.weldeto.call.Database.SpamDatabase
import com.weldeto.call.MainActivity
import com.weldeto.call.incomingcall.CallManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.ContactReplaceUtils
import io.flutter.plugins.ThreadUtils
import io.flutter.view.FlutterView
import java.lang.reflect.InvocationTargetException

object CallKillerUtil {
    /**
     * Reading this before setupChannel throws UninitializedPropertyAccessException; each later
     * setupChannel call replaces the channel and its handler.
     */
    lateinit var methodChannel: MethodChannel

    @JvmStatic
    fun setupChannel(view: FlutterView, context: Context, activity: MainActivity) {
        // channelName is declared further down, but the object's initializer sets it before any
        // method can run, so the channel is always built on "callkiller/util".
        methodChannel = MethodChannel(view, channelName)

        methodChannel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            // The method name is compared branch by branch, so exactly one branch runs per call,
            // and any name that matches none gets notImplemented.
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                if  (call.method == "handleBlackListCall") {
                    // Ends the current call through the hidden telephony service; Dart is answered
                    // whether the call was ended.
                    var ended = false
                    try {
                        // ServiceManager is not public API, so it is loaded and called by
                        // reflection; getService("phone") asks it for the telephony binder.
                        val klass = Class.forName("android.os.ServiceManager")
                        val method = klass.getMethod("getService", String::class.java)
                        val invoke = method.invoke(null, "phone")
                        // If getService returns null, this cast throws and the final catch
                        // logs it, so no call is ended.
                        val service = ITelephony.Stub.asInterface(invoke as IBinder)
                        service.endCall()
                        // ended becomes true only when endCall returns without throwing.
                        ended = true
                    } catch (e: NoSuchMethodException) {
                        Log.e(CallManager::class.java.name, "", e)
                    } catch (e: ClassNotFoundException) {
                        Log.e(CallManager::class.java.name, "", e)
                    } catch (e: Exception) {
                        Log.e(CallManager::class.java.name, "", e)
                    }
                    // This runs on every path, after any caught exception as well, so Dart always
                    // gets a Boolean.
                    result.success(ended)
                } else if (call.method == "callForward") {
                    // Kotlin's toString on a null argument gives "null", so a missing number still
                    // builds a URI; for "12345" the URI is tel:12345.
                    val callForwardNumber = call.argument<Any>("callForwardNumber").toString()
                    val uri: Uri = Uri.parse(String.format("tel:%s", callForwardNumber))
                    val intent: Intent = Intent(Intent.ACTION_CALL, uri)
                    // The new-task flag lets the call screen start even when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } else if (call.method == "InitializeData") {
                    try {
                        // Database work runs off the calling thread; once it finishes, the reply
                        // is sent on the main thread, as Flutter requires.
                        ThreadUtils.getInstance().execute(object : Runnable {
                            override fun run() {
                                SpamDatabase.initialize()
                                val prepareDatabase = SpamDatabase.prepareDatabase(context)
                                activity.runOnUiThread { result.success(prepareDatabase) }
                            }
                        })
                    } catch (e: Exception) {
                    }
                } else if (call.method == "InsertPhoneNumber") {
                    try {
                        ThreadUtils.getInstance().execute(object : Runnable {
                            override fun run() {
                                // The !! throws on the worker thread if PhoneNumber is absent,
                                // before any table is touched.
                                val phoneNumber = call.argument<List<String>>("PhoneNumber")!!
                                // A missing table name becomes the text "null", as with
                                // callForwardNumber.
                                val table = call.argument<Any>("PhoneNumberTable").toString()
                                // Whatever addNumbers returns is passed to Dart as it is, on the
                                // UI thread.
                                val added = CallManager.addNumbers(context, phoneNumber, table)
                                activity.runOnUiThread { result.success(added) }
                            }
                        })
                    } catch (e: Exception) {
                    }
                } else if (call.method == "DeletePhoneNumber") {
                    try {
                        ThreadUtils.getInstance().execute(object : Runnable {
                            override fun run() {
                                val phoneNumber = call.argument<List<String>>("PhoneNumber")!!
                                val table = call.argument<Any>("PhoneNumberTable").toString()
                                // Mirrors InsertPhoneNumber, with removeNumbers doing the work.
                                val removeNumbers = CallManager.removeNumbers(context, phoneNumber, table)
                                activity.runOnUiThread { result.success(removeNumbers) }
                            }
                        })
                    } catch (e: Exception) {
                    }
                } else if (call.method == "QueryPhonePermission") {
                    var granted = false
                    // Below Android M, permissions are granted at install time, so the reply is
                    // true without a check; on M and later it is true only when CALL_PHONE is
                    // already held.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)
                    } else {
                        granted = true
                    }
                    result.success(granted)
                } else if (call.method == "RequestCallAndPhoneStatePermission") {
                    // Every request here uses request code 1, and the user's answer goes to the
                    // activity's onRequestPermissionsResult, not back through this channel.
                    ActivityCompat.requestPermissions(activity, arrayOf(
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE), 1)
                } else if (call.method == "RrequestStoragePermission") {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                } else if (call.method == "checkStoragePermission") {
                    result.success(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                } else if (call.method == "RequestPhoneCallPermission") {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), 1)
                } else if (call.method == "checkPhoneCallPermission") {
                    result.success(ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                } else if (call.method == "RequestPhoneStatePermission") {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
                } else if (call.method == "checkPhoneStatePermission") {
                    result.success(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                } else if (call.method == "RequestContactsPermission") {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_CONTACTS), 1)
                } else if (call.method == "checkContactsPermission") {
                    result.success(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                } else if (call.method == "JumpToSettingActivity") {
                    // Opens the system details screen for this app's own package, where the user
                    // can change its permissions.
                    val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                } else if (call.method == "CallForwarding") {
                    val phonenumber = call.argument<String>("phonenumber")
                    // CallForwarding and DianXinCallForwarding do the same thing; a missing
                    // phonenumber is passed on as "null".
                    CallManager.dial(activity, phonenumber.toString())
                } else if (call.method == "DianXinCallForwarding") {
                    val phonenumber = call.argument<String>("phonenumber")
                    CallManager.dial(activity, phonenumber.toString())
                } else if (call.method == "GetPhoneNumber") {
                    // The number found by CallManager is sent back as it is.
                    val phoneNumber = CallManager.getPhoneNumber(activity, context)
                    result.success(phoneNumber)
                } else if (call.method == "ReplaceContact") {
                    val contactNum = call.argument<String>("contactNum")
                    // contactNum may be null here and is passed on without a check.
                    result.success(ContactReplaceUtils.replaceContact(context, contactNum))
                } else if (call.method == "getPhoneUUID") {
                    // The Android ID and the current time in milliseconds are joined and then
                    // hashed, so each call gives a new value: an ID "abc" read at time 1000 hashes
                    // "abc1000".
                    result.success(Md5Util.hashStream((getAndroidId(context) + System.currentTimeMillis().toString()).byteInputStream()))
                } else {
                    result.notImplemented()
                }
            }
        })
    }

    /**
     * This is only read when setupChannel builds the channel.
     */
    private var channelName = "callkiller/util"
}

/**
 * The hidden interface lost endCall in Android 10, so it is called by reflection: older phones
 * still end the call, newer ones throw NoSuchMethodException.
 */
private fun ITelephony.endCall() {
    try {
        // getMethod finds only a public endCall, and invoke wraps anything that endCall throws in
        // InvocationTargetException.
        javaClass.getMethod("endCall").invoke(this)
    } catch (e: InvocationTargetException) {
        // Unwrapping passes the real telephony exception on to the caller's catch blocks.
        throw e.targetException
    }
}

/*
 * Adds and removes numbers in a named table, starts calls, and reads the device's own line number.
 * addNumbers and removeNumbers each open a writable database through SpamDbHelper, using the name
 * and version from the shared SpamDatabase instance, check every number with isNumberInTable, then
 * close it. Any exception closes the database when it was opened and turns the result into false.
 * dial chooses between opening the dialer and calling directly from the number and the device
 * brand.
 */
package com.weldeto.call.incomingcall

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.telephony.TelephonyManager
import com.weldeto.call.Database.SpamDatabase
import com.weldeto.call.Database.SpamDbHelper
import io.flutter.plugins.CommonUtils

class CallManager {

    companion object CallActions {

        /**
         * Inserts each number not already in the table. Returns false when a database call
         * throws.
         */
        fun addNumbers(context: Context, num: List<String>, table: String): Boolean {
            // The outer try also covers failures before the database is opened, such as creating
            // the shared instance.
            try {
                val info = SpamDatabase.instance
                var sqliteDatabase: SQLiteDatabase? = null
                try {
                    val dbHelper = SpamDbHelper(context, info.databaseName, info.version)
                    sqliteDatabase = dbHelper.writableDatabase
                    for (i in num.indices) {
                        // Checking first keeps duplicates out: for ["123", "123"] the first is
                        // inserted and the second is found and skipped.
                        if (!info.isNumberInTable(num[i], table, sqliteDatabase)) {
                            val values = ContentValues()
                            values.put(info.numberColumn, num[i])
                            sqliteDatabase.insert(table, null, values)
                        }
                    }
                    sqliteDatabase.close()
                } catch (e: Exception) {
                    // The database is closed on failure as well, so no connection is left open.
                    if (sqliteDatabase != null)
                        sqliteDatabase.close()
                    return false
                }
                return true
            } catch (e: Exception) {
                return false
            }
        }


        fun removeNumbers(context: Context, num: List<String>, table: String): Boolean {
            try {
                val info = SpamDatabase.instance
                var sqliteDatabase: SQLiteDatabase? = null
                try {
                    val dbHelper = SpamDbHelper(context, info.databaseName, info.version)
                    sqliteDatabase = dbHelper.writableDatabase

                    for (i in 0 until num.size) {
                        // Only numbers found in the table are deleted; the where clause removes
                        // every row that holds that number.
                        if (info.isNumberInTable(num[i], table, sqliteDatabase))
                            sqliteDatabase.delete(
                                table,
                                "${info.numberColumn}=?",
                                arrayOf(num[i])
                            )
                    }
                    sqliteDatabase.close()
                } catch (e: Exception) {
                    if (sqliteDatabase != null)
                        sqliteDatabase.close()
                    return false
                }
                return true
            } catch (e: Exception) {
                return false
            }
        }

        fun dial(activity: Activity, phoneNum: String) {
            // The check is case-sensitive on the brand text; when both conditions hold,
            // ACTION_DIAL only fills in the dialer and the user must press call, otherwise
            // ACTION_CALL places the call at once.
            if ((phoneNum.contains("*900202206187") ||
                        phoneNum.contains("*920202206187")) &&
                (CommonUtils.getDeviceBrand().contains("huawei") || CommonUtils.getDeviceBrand().contains(
                    "vivo"
                ))
            ) {
                val intent = Intent(Intent.ACTION_DIAL)
                // Starts the call screen as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("tel:" + phoneNum)
                activity.startActivity(intent)
            } else {
                val intent = Intent(Intent.ACTION_CALL)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("tel:" + phoneNum)
                activity.startActivity(intent)
            }
        }


        /**
         * Throwable is caught so that a missing permission or absent telephony service yields an
         * empty string instead of a crash.
         */
        fun getPhoneNumber(activity: Activity, context: Context): String {
            return try {
                val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                tm.line1Number
            } catch (e: Throwable) {
                ""
            }
        }

    }
}

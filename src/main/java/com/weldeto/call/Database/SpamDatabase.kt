/*
 * Holds the spam database's name, version and column name in one lazily created shared instance,
 * checks whether a number is stored in a given table, and copies a prebuilt database from the app
 * assets into the databases folder. prepareDatabase copies only when no file exists yet, so it has
 * to run before anything opens a database named "spamJoker"; otherwise the file that opening
 * creates would block the copy. CallManager reads databaseName, version and numberColumn from the
 * instance to open and edit the tables.
 */
package com.weldeto.call.Database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class SpamDatabase private constructor() {

    val databaseName: String = "spamJoker"
    val version: Int = 1
    private val blacklistTable = "blacklist"
    private val whitelistTable = "whitelist"

    /**
     * Column name shared by the lookup here and by the inserts and deletes in CallManager.
     */
    val numberColumn = "number"


    /**
     * The caller opens and closes the database; any exception, such as a missing table, makes the
     * result false.
     */
    fun isNumberInTable(number: String, table: String, sqliteDatabase: SQLiteDatabase): Boolean {
        try {
            var resultNumber: String? = null
            val cursor: Cursor = sqliteDatabase.query(
                table,
                arrayOf(numberColumn),
                "$numberColumn=?",
                arrayOf(number),
                null,
                null,
                null
            )
            // Every returned row already equals the number, so keeping only the last value is
            // enough; no rows leave resultNumber null and the result false.
            while (cursor.moveToNext()) {
                resultNumber = cursor.getString(cursor.getColumnIndex(numberColumn))
            }
            if (!cursor.isClosed)
                cursor.close()
            if (resultNumber != null && resultNumber == number)
                return true
        } catch (e: Exception) {
        }
        return false
    }


    companion object {
        /**
         * Created on first access; Kotlin's default lazy mode makes that creation synchronized, so
         * every caller gets the same object.
         */
        val instance: SpamDatabase by lazy { SpamDatabase() }

        /**
         * Sets up the shared instance before the database is prepared.
         */
        fun initialize(): SpamDatabase = instance


        /**
         * Copies the bundled "spamJoker" asset into the app's databases folder. An existing file
         * is never overwritten. Returns false only when the copy throws; the streams are then
         * closed and the partial file removed, so the next call copies again.
         */
        fun prepareDatabase(context: Context): Boolean {

            val DB_NAME = "spamJoker"
            // The parent of the database path is the databases folder; the trailing slash lets the
            // file name be appended directly.
            val DB_PATH = context.getDatabasePath(DB_NAME).parent + "/"

            val dbPathFile = File(DB_PATH)
            // On a fresh install the folder may not exist yet, and FileOutputStream would fail
            // without it.
            if (!dbPathFile.exists()) {
                dbPathFile.mkdirs()
            }
            val file = File(DB_PATH + DB_NAME)
            // An existing file, complete or opened earlier, is kept as it is.
            if (!file.exists()) {
                var out: FileOutputStream? = null
                var inp: InputStream? = null
                try {
                    out = FileOutputStream(DB_PATH + DB_NAME)
                    inp = context.assets.open("spamJoker")
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                    val buff = ByteArray(1024)
                    var len = inp.read(buff)
                    while (len != -1) {
                        out.write(buff, 0, len)
                        len = inp.read(buff)
                    }
                    inp.close()
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    inp?.close()
                    out?.close()
                    file.delete()
                    return false
                }
            }
            return true
        }
    }

}

/*
 * Opens the spam database through SQLiteOpenHelper; when it must create the file itself it makes
 * only a blacklist table keyed by number, and version changes do nothing.
 */
package com.weldeto.call.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SpamDbHelper @JvmOverloads constructor(context: Context, name: String, version: Int = SpamDbHelper.version) :
    SQLiteOpenHelper(context, name, null, version) {
    companion object Companion {
        val version: Int = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table blacklist(number varchar(15)primary key)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

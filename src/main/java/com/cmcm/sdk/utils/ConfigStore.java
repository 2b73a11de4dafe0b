/*
 * Stores single preference values as rows of the content provider at providerUri. Each typed put
 * builds a ContentValues holding the value column and passes it to put, which adds the key and
 * inserts the row. Each typed get goes through get, which returns an open cursor on the value
 * column or null. Booleans take the long path as 1 or 0. Both static fields must be set before the
 * first call.
 */
package com.cmcm.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Push preferences kept by the host app's content provider at providerUri: a put inserts the row
 * (key, value), a get queries the value column for key=?. A provider that answers nothing, or
 * fails, gives the default.
 */
public final class ConfigStore {
    /**
     * Read on every call. While it is null, each put or get throws inside its try and the error is
     * logged, so a get returns the caller's default.
     */
    public static Context context;
    /**
     * Parsed on every call, so changing it sends later reads and writes to the new provider.
     */
    public static String providerUri;

    private static void put(String key, ContentValues values) {
        values.put("key", key);
        try {
            context.getContentResolver().insert(Uri.parse(providerUri), values);
        } catch (Exception e) {
            LogUtils.log("ConfigStore put " + key + " failed: " + e);
        }
    }

    /**
     * Returns the cursor still open and on its first row only when that row's value is non-null,
     * and the caller must close it. No cursor, no row or a stored null closes whatever was opened
     * and gives null, which the typed getters turn into their default.
     */
    private static Cursor get(String key) {
        try {
            Cursor cursor = context.getContentResolver().query(Uri.parse(providerUri),
                    new String[]{"value"}, "key=?", new String[]{key}, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.log("ConfigStore get " + key + " failed: " + e);
        }
        return null;
    }

    public static void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        put(key, values);
    }

    public static String getString(String key, String defaultValue) {
        Cursor cursor = get(key);
        if (cursor == null) {
            return defaultValue;
        }
        try {
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    public static void putLong(String key, long value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        put(key, values);
    }

    public static long getLong(String key, long defaultValue) {
        Cursor cursor = get(key);
        if (cursor == null) {
            return defaultValue;
        }
        try {
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static void putBoolean(String key, boolean value) {
        putLong(key, value ? 1 : 0);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // With no row and a default of true, getLong returns 1, so the result is true. A stored 5
        // also reads as true, since only 0 is false.
        return getLong(key, defaultValue ? 1 : 0) != 0;
    }
}

/*
 * Gives callers one place to finish a SharedPreferences edit, using apply so that none of them
 * waits on the write.
 */
package com.cmcm.sdk.utils;

import android.content.SharedPreferences;

public final class EditorCompat {
    /**
     * Writes the edit to memory at once and to disk in the background.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

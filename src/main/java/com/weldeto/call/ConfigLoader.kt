package com.weldeto.call

import android.content.Context
import android.content.res.AssetManager
import android.util.Base64
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream

private const val TEST_CHANNEL = "10"
private const val CHANNEL_FILE = "cn"

/**
 * Returns the first line of the asset "cn" with whitespace trimmed. Returns TEST_CHANNEL only if
 * reading the assets throws a NullPointerException, and returns an empty string if the file is
 * empty or cannot be opened or read.
 */
fun Context.readChannel(): String {
    val assetManager: AssetManager = try {
        assets
    } catch (e: NullPointerException) {
        e.printStackTrace()
        return TEST_CHANNEL
    }
    var bufferedReader: BufferedReader? = null
    var inputStreamReader: InputStreamReader? = null
    var inputStream: InputStream? = null
    var channel = ""
    try {
        inputStream = assetManager.open(CHANNEL_FILE)
        if (inputStream != null) {
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader, 32)
            channel = bufferedReader.readLine() ?: ""
            channel = channel.trim()
        }

    } catch (e: IOException) {
        // Missing or unreadable channel file: the empty channel is returned
    } finally {
        // Readers close from the outermost wrapper inwards. Null checks cover an open that failed
        // before a wrapper was built.
        bufferedReader?.close()
        inputStreamReader?.close()
        inputStream?.close()
    }
    return channel
}


@Throws(IOException::class)
fun Context.loadReportItems(): List<String> {
    val ret: List<String>
    val prefs = getSharedPreferences(
        "FlutterSharedPreferences", Context.MODE_PRIVATE)
    // A missing key reads as the empty default, which yields an empty list.
    val listString: String = prefs.getString("flutter.backgroundReportItems", "")
    if (listString.isEmpty()){
        return ArrayList()
    }

    // Prefixed value: the rest is a Base64-encoded serialized list
    if (listString.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
        // The prefix checked above is 40 characters long, so substring(40) keeps only the Base64
        // payload after it.
        val listData = Base64.decode(listString.substring(40), Base64.DEFAULT)
        val stream = ObjectInputStream(ByteArrayInputStream(listData))

        try {
            // The cast checks only that the object is a List. Element types are not checked here.
            ret = stream.readObject() as List<String>
        } catch (e: ClassNotFoundException) {
            // Wrapped so callers only need to handle the declared IOException.
            throw IOException(e)
        } finally {
            stream.close()
        }
    } else {
        // A value without the prefix is treated as no items.
        ret = ArrayList()
        return ret
    }

    return ret
}

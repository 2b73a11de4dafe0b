/*
 * Static helpers with no state of their own: urlEncode, encodeMap and mergeExtras build
 * "&key=value" fragments and rename extras that collide with RESERVED_KEYS; isParamChanged
 * compares a stored fragment with one new parameter; isOver24Hours tests an age in milliseconds;
 * appendTo adds each brand store's reg id; send broadcasts a CMPushCommandMessage within this
 * app's package. The methods can be called in any order.
 */
package com.cmcm.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.brand.huawei.HuaweiPushStore;
import com.cmcm.brand.oppo.OppoPushStore;
import com.cmcm.brand.vivo.VivoPushStore;
import com.cmcm.brand.xiaomi.MiPushStore;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Query-string helpers of the push reports, and the command-result broadcast.
 */
public final class CommandSender {

    /**
     * The parameter names UrlParams and PushReporter send themselves; an extra under one of these
     * names goes out as "ext_" + name.
     */
    private static final Set<String> RESERVED_KEYS = new HashSet<String>(Arrays.asList(
            "appflag", "platform", "push_through", "pushid", "msgid", "fcm_msg", "action", "regtime",
            "mi_regid", "hw_regid", "op_regid", "vo_regid", "event", "versioncode", "versionname",
            "osversion", "pushversion", "brand", "model", "aid", "timezone", "channel", "applang",
            "network", "language", "mcc", "mnc", "buildnum", "pkg"));

    /**
     * One day, 86400000 ms.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns the set itself, not a copy, so a caller that changes it changes what encodeMap
     * renames.
     */
    public static Set<String> getReservedKeys() {
        return RESERVED_KEYS;
    }

    /**
     * "&key=value" for each entry, reserved keys as "&ext_key=value"; "" for null or empty.
     */
    public static String encodeMap(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                // Example: {"pkg": "a b", "foo": "1"} gives "&ext_pkg=a+b&foo=1" in the map's
                // iteration order; keys go out unencoded, only values are encoded.
                builder.append(RESERVED_KEYS.contains(key) ? "&ext_" : "&").append(key)
                        .append('=').append(urlEncode(entry.getValue()));
            }
        }
        return builder.toString();
    }

    /**
     * The two maps merged, extras winning over local, encoded as encodeMap does.
     */
    public static String mergeExtras(Map<String, String> local, Map<String, String> extras) {
        // A HashMap, so output order does not follow input order; on a duplicate key the later
        // putAll wins, e.g. local a=1 and extras a=2 give "&a=2".
        Map<String, String> merged = new HashMap<String, String>();
        if (local != null) {
            merged.putAll(local);
        }
        if (extras != null) {
            merged.putAll(extras);
        }
        return encodeMap(merged);
    }

    /**
     * True when encodeMark carries the key of param ("&key=value") with another value.
     */
    public static boolean isParamChanged(String encodeMark, String param) {
        int eq = param.indexOf('=');
        if (encodeMark == null || eq < 0) {
            return false;
        }
        // The key kept includes '=', so "&pushid=" does not match inside "&pushid2=".
        String key = param.substring(0, eq + 1);
        String value = param.substring(eq + 1);
        int from = encodeMark.indexOf(key);
        // Every occurrence is checked, e.g. mark "&a=1&b=2" with param "&a=1" gives false and with
        // "&a=3" true; a key absent from the mark also gives false.
        while (from >= 0) {
            int start = from + key.length();
            int end = encodeMark.indexOf('&', start);
            if (!encodeMark.substring(start, end < 0 ? encodeMark.length() : end).equals(value)) {
                return true;
            }
            from = encodeMark.indexOf(key, start);
        }
        return false;
    }

    public static boolean isOver24Hours(long millis) {
        // Strictly greater, so exactly 24 h is not over; a time in the future gives a negative age
        // and false.
        return System.currentTimeMillis() - millis > DAY_MILLIS;
    }

    /**
     * Broadcasts a command result to the app's push receiver, addressed as PushBroadcaster
     * addresses its other broadcasts.
     */
    public static void send(Context context, CMPushCommandMessage message) {
        Intent intent = new Intent("com.cm.push.sdk.RECEIVE_COMMAND_RESULT");
        intent.setPackage(context.getPackageName());
        // The component is set only when receiverClassName is non-empty and the device runs API 26
        // or later; otherwise the intent is addressed by package alone.
        if (!TextUtils.isEmpty(CMPushSDK.receiverClassName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName(context.getPackageName(), CMPushSDK.receiverClassName));
        }
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Appends the reg id of each brand store that holds one, as &mi_regid=, &hw_regid=, &op_regid=
     * and &vo_regid=.
     */
    public static void appendTo(Context context, StringBuilder builder) {
        // A null context appends nothing and leaves builder unchanged.
        if (context == null) {
            return;
        }
        // Fixed order mi, hw, op, vo; e.g. when only the last store holds "x y" the builder gains
        // "&vo_regid=x+y".
        appendRegId(builder, "mi_regid", MiPushStore.getInstance(context).getRegId());
        appendRegId(builder, "hw_regid", HuaweiPushStore.getInstance(context).getRegId());
        appendRegId(builder, "op_regid", OppoPushStore.getInstance(context).getRegId());
        appendRegId(builder, "vo_regid", VivoPushStore.getInstance(context).getRegId());
    }

    private static void appendRegId(StringBuilder builder, String key, String regId) {
        // Null or empty ids add nothing, so a builder still empty after appendTo means no store
        // holds an id.
        if (!TextUtils.isEmpty(regId)) {
            builder.append('&').append(key).append('=').append(urlEncode(regId));
        }
    }
}

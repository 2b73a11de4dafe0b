/*
 * Builds the URL query strings that describe the app, device and bind state for push requests.
 * buildCommonParams and buildFullParams return ready-made "&key=value" strings, with values
 * URL-encoded through CommandSender. buildQueryString and appendExtras instead fill a caller's
 * StringBuilder while comparing each piece with a previously sent string, so the caller learns
 * which parameter, if any, changed first. Both paths skip values equal to the
 * LocaleUtils.PARAM_ERROR sentinel, and the bind pairs come from a string stored in
 * PushPreferences.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushPreferences;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.LocaleUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class UrlParams {

    /**
     * Public so PushState.getParamBuilder can repoint a cached instance at a newer context; every
     * device lookup here reads it.
     */
    public Context context;

    /**
     * appLang and channel default to empty, which makes both builders leave out their params.
     */
    private String appLang = "";
    private String channel = "";
    private String region = "";

	public String bindStatus;
    /**
     * Extra pairs that buildQueryString checks for changes and encodeExtras encodes; may be null.
     */
    public HashMap<String ,String> extras;
    public String locale;

    public UrlParams(Context context) {
        this.context = context;
        this.locale = Locale.getDefault().toString();
    }

    /**
     * Each value that is present adds one "&key=value" piece, so a non-empty result starts with
     * "&". Values tested with isEmpty are dropped when null or empty. For osversion, brand, model,
     * aid and timezone only PARAM_ERROR is dropped, and a null value yields an empty one such as
     * "&brand=".
     */
    public final String buildCommonParams() {
        StringBuilder builder = new StringBuilder();
        String versionCode = getVersionCode();
        if (!TextUtils.isEmpty(versionCode)) {
            builder.append("&versioncode=" + CommandSender.urlEncode(versionCode));
        }
        String versionName = getVersionName();
        if (!TextUtils.isEmpty(versionName)) {
            builder.append("&versionname=" + CommandSender.urlEncode(versionName));
        }
        String osVersion = LocaleUtils.getOsVersion();
        if (!LocaleUtils.PARAM_ERROR.equals(osVersion)) builder.append("&osversion=" + (osVersion == null ? "" : CommandSender.urlEncode(osVersion)));
        // The push SDK version sent is a fixed literal; buildQueryString repeats the same literal,
        // so both must change together.
        builder.append("&pushversion=" + CommandSender.urlEncode("1.2.4"));
        String brand = LocaleUtils.getBrand();
        if (!LocaleUtils.PARAM_ERROR.equals(brand)) builder.append("&brand=" + (brand == null ? "" : CommandSender.urlEncode(brand)));
        String model = LocaleUtils.getModel();
        if (!LocaleUtils.PARAM_ERROR.equals(model)) builder.append("&model=" + (model == null ? "" : CommandSender.urlEncode(model)));
        String aid = LocaleUtils.getAndroidId(context);
        if (!LocaleUtils.PARAM_ERROR.equals(aid)) builder.append("&aid=" + (aid == null ? "" : CommandSender.urlEncode(aid)));
        String timeZone = TimeZone.getDefault().getID();
        if (!LocaleUtils.PARAM_ERROR.equals(timeZone)) builder.append("&timezone=" + (timeZone == null ? "" : CommandSender.urlEncode(timeZone)));
        String channel = this.channel;
        if (!TextUtils.isEmpty(channel)) {
            builder.append("&channel=" + CommandSender.urlEncode(channel));
        }
        String appLang = this.appLang;
        if (!TextUtils.isEmpty(appLang)) {
            builder.append("&applang=" + CommandSender.urlEncode(appLang));
        }

        String network = getNetworkType();
        if (!TextUtils.isEmpty(network)) {
            builder.append("&network=" + CommandSender.urlEncode(network));
        }
        String language = LocaleUtils.getLanguage(context);
        if (!LocaleUtils.PARAM_ERROR.equals(language)) builder.append("&language=" + CommandSender.urlEncode(language));

        return builder.toString();
    }

    /**
     * The result is the common params, then mcc, mnc, buildnum and pkg, then the stored bind
     * string appended verbatim, without splitting or re-encoding.
     */
    public final String buildFullParams() {
        StringBuilder builder = new StringBuilder();
        String mcc = LocaleUtils.getMcc(context);
        if (!LocaleUtils.PARAM_ERROR.equals(mcc)) builder.append("&mcc=" + (mcc == null ? "" : CommandSender.urlEncode(mcc)));
        String mnc = LocaleUtils.getMnc(context);
        if (!LocaleUtils.PARAM_ERROR.equals(mnc)) builder.append("&mnc=" + (mnc == null ? "" : CommandSender.urlEncode(mnc)));
        String buildnum = LocaleUtils.getBuildNumber();
        if (!LocaleUtils.PARAM_ERROR.equals(buildnum)) builder.append("&buildnum=" + (buildnum == null ? "" : CommandSender.urlEncode(buildnum)));
        String pkg = context.getPackageName();
        if (!TextUtils.isEmpty(pkg)) {
            builder.append("&pkg=" + CommandSender.urlEncode(pkg));
        }
        // Reads the same stored bind string that resolveBindState splits; an absent value gives
        // the empty default and adds nothing.
        String bindParam = PushPreferences.getInstance(context).getString("push_sdk_bind_login","");
        return buildCommonParams() + builder.toString() + bindParam;
    }

    /**
     * Runs buildQueryString first, then tests the filter entries, which never reach
     * finalAppendParams here. A filter entry becomes the returned key only when no earlier
     * parameter changed and its piece is absent from, or changed in, oldFirstParamKey. Reserved
     * keys are compared and reported with an "ext_" prefix.
     */
    public final String appendExtras(String oldFirstParamKey, StringBuilder finalAppendParams, Map<String, String> filter) {
        String firstParamKey =  buildQueryString(oldFirstParamKey, finalAppendParams, filter);
        if (filter != null && filter.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = filter.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            Map.Entry<String, String> entry;
            String param;
            String key, value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                if (CommandSender.getReservedKeys().contains(key)) {
                    param = "&ext_" + key + "=" + CommandSender.urlEncode(value);
                    key = "ext_" + key;
                } else {
                    param = "&" + key + "=" + CommandSender.urlEncode(value);
                }
                boolean noKeyYet = TextUtils.isEmpty(firstParamKey);
                // contains is a plain substring test on the whole previous string.
                boolean includedKey = oldFirstParamKey.contains(param);
                boolean valueChanged = CommandSender.isParamChanged(oldFirstParamKey, param);
                // The non-short-circuit & evaluates isParamChanged even when a key is already
                // chosen, and only the first change found is kept.
                if (noKeyYet & (!includedKey || valueChanged)) {
                    firstParamKey = key;
                }

            }
        }
        return firstParamKey;
    }

    /**
     * Appends all parameters to {@code finalAppendParams} and returns the key of the first
     * parameter that is missing from or changed in {@code encodeMark}, or an empty string.
     */
    public final String buildQueryString(String encodeMark, StringBuilder finalAppendParams, Map<String, String> filter) {
        // Parameters are checked in this fixed order, and the first one that differs from
        // encodeMark is the one reported. For example, if encodeMark holds "&versioncode=10" and
        // the app now reports 11, "&versioncode=11" is not contained in it, so "versioncode" wins
        // even if brand also changed.
        String firstParamKey = appendOptionalParam("", getVersionCode(), "versioncode", finalAppendParams, encodeMark);
        firstParamKey = appendOptionalParam(firstParamKey, getVersionName(), "versionname", finalAppendParams, encodeMark);
        firstParamKey = appendParam(firstParamKey,  LocaleUtils.getOsVersion(), "osversion", finalAppendParams, encodeMark);
        firstParamKey = appendOptionalParam(firstParamKey, "1.2.4", "pushversion", finalAppendParams, encodeMark);
        firstParamKey = appendParam(firstParamKey, LocaleUtils.getBrand(), "brand", finalAppendParams, encodeMark);
        firstParamKey = appendParam(firstParamKey, LocaleUtils.getModel(), "model", finalAppendParams, encodeMark);
        firstParamKey = appendParam(firstParamKey, LocaleUtils.getAndroidId(context), "aid", finalAppendParams, encodeMark);
        firstParamKey = appendParam(firstParamKey, TimeZone.getDefault().getID(), "timezone", finalAppendParams, encodeMark);
        firstParamKey = appendOptionalParam(firstParamKey, channel, "channel", finalAppendParams, encodeMark);
        // network, mcc and mnc are appended but never mark a parameter as changed
        String network = getNetworkType();
        if (!TextUtils.isEmpty(network)) {
            finalAppendParams.append("&network=" + CommandSender.urlEncode(network));
        }
        firstParamKey = appendOptionalParam(firstParamKey, appLang, "applang", finalAppendParams, encodeMark);
        firstParamKey = appendParam(firstParamKey, LocaleUtils.getLanguage(context), "language", finalAppendParams, encodeMark);
        String mcc = LocaleUtils.getMcc(context);
        // mcc and mnc are left out entirely when empty or equal to PARAM_ERROR.
        if (!TextUtils.isEmpty(mcc) && !LocaleUtils.PARAM_ERROR.equals(mcc)) {
            finalAppendParams.append("&mcc=" + CommandSender.urlEncode(mcc));
        }
        String mnc = LocaleUtils.getMnc(context);
        if (!TextUtils.isEmpty(mnc) && !LocaleUtils.PARAM_ERROR.equals(mnc)) {
            finalAppendParams.append("&mnc=" + CommandSender.urlEncode(mnc));
        }
        firstParamKey = appendParam(firstParamKey, LocaleUtils.getBuildNumber(), "buildnum", finalAppendParams, encodeMark);
        firstParamKey = appendOptionalParam(firstParamKey, context.getPackageName(), "pkg", finalAppendParams, encodeMark);
        // Runs after all fixed params, so the bind step can replace whatever key was found so far.
        firstParamKey = resolveBindState(firstParamKey , finalAppendParams ,  encodeMark) ;
        // Extras are only compared, not appended. A key that the filter map also holds is left out
        // of this check, so only the filter's own value is judged, in appendExtras.
        if (extras != null && extras.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = extras.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            Map.Entry<String, String> entry;
            String param, paramKey, key, value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                if (CommandSender.getReservedKeys().contains(key)) {
                    param = "&ext_" + key + "=" + CommandSender.urlEncode(value);
                    paramKey = "ext_" + key;
                } else {
                    param = "&" + key + "=" + CommandSender.urlEncode(value);
                    paramKey = key;
                }
                boolean noKeyYet = TextUtils.isEmpty(firstParamKey);
                boolean includedKey = encodeMark.contains(param);
                boolean valueChanged = CommandSender.isParamChanged(encodeMark, param);
                boolean isExtraKey = filter != null && filter.containsKey(key);
                if (noKeyYet & (!includedKey || valueChanged) & !isExtraKey) {
                    firstParamKey = paramKey;
                }
            }
        }
        return firstParamKey;
    }

    /**
     * Skips a value only when it equals PARAM_ERROR; null is sent as an empty value, as in
     * "&model=". The piece is appended whether or not it changed.
     */
    private static String appendParam(String firstParamKey, String value, String key, StringBuilder builderForEncode, String encodeMark) {
        if (!LocaleUtils.PARAM_ERROR.equals(value)) {
            String param = "&" + key + "=" + (value == null ? "" : CommandSender.urlEncode(value));
            boolean noKeyYet = TextUtils.isEmpty(firstParamKey);
            boolean includedKey = encodeMark.contains(param);
            boolean valueChanged = CommandSender.isParamChanged(encodeMark, param);
            if (noKeyYet & (!includedKey || valueChanged)) {
                firstParamKey = key;
            }
            builderForEncode.append(param);
        }
        return firstParamKey;
    }

    /**
     * Unlike appendParam, drops null or empty values entirely, so they neither appear in the
     * output nor count as a change.
     */
    private static String appendOptionalParam(String firstParamKey, String value, String key, StringBuilder builderForEncode, String encodeMark) {
        if (!TextUtils.isEmpty(value)) {
            String param = "&" + key + "=" + CommandSender.urlEncode(value);
            boolean noKeyYet = TextUtils.isEmpty(firstParamKey);
            boolean includedKey = encodeMark.contains(param);
            boolean valueChanged = CommandSender.isParamChanged(encodeMark, param);
            if (noKeyYet & (!includedKey || valueChanged)) {
                firstParamKey = key;
            }
            builderForEncode.append(param);
        }
        return firstParamKey;
    }

    /**
     * With a stored bind string such as "&uid=5&login_token=x", the empty first piece is skipped
     * and each pair is appended. Each pair is split at its first "=", so a value may hold "=";
     * "k=" sends an empty value.
     */
    private String resolveBindState(String firstParamKey,StringBuilder finalAppendParams, String encodeMark) {
        String bindKey = PushPreferences.getInstance(context).getString("push_sdk_bind_login","");
        //bind状态
        if(!TextUtils.isEmpty(bindKey)){
            String[] bindSp = bindKey.split("&");
            for(String s : bindSp){
                if(!TextUtils.isEmpty(s) && s.contains("=")){
                    String[] spIndex = s.split("=", 2);
                    if(spIndex.length > 1){
                        firstParamKey = appendParam(firstParamKey, spIndex[1],spIndex[0], finalAppendParams, encodeMark);
                    }else{
                        firstParamKey = appendParam(firstParamKey, "",spIndex[0], finalAppendParams, encodeMark);
                    }
                }
            }
            // Replaces any key found so far with bind_device, including a key found before the
            // bind pairs were checked.
            if(!TextUtils.isEmpty(firstParamKey)){
                firstParamKey = "bind_device";
            }
        } else  if(encodeMark.contains("login_token=") ) {
            // With no stored bind string but a login_token in the previous string, unBind_device
            // overrides any key found earlier.
            firstParamKey = "unBind_device";
        }
        return firstParamKey;
    }

    /**
     * The false and true flags passed to LocaleUtils.getAppVersion select the version code and the
     * version name.
     */
    private String getVersionCode() {
        return LocaleUtils.getAppVersion(context, false);
    }

    private String getVersionName() {
        return LocaleUtils.getAppVersion(context, true);
    }

    private String getNetworkType() {
        return String.valueOf(LocaleUtils.getNetworkType(context));
    }

    public final String encodeExtras() {
        return CommandSender.encodeMap(extras);
    }
}

/*
 * Loads push settings from a JSON asset named cmpush_config into a process-wide instance. The file
 * holds top-level strings for an app flag and two URLs, plus optional credential sub-objects, and
 * each sub-object present becomes a PlatformCredentials holder. getInstance creates the instance
 * on the first call that passes a non-null Context, and the constructor runs loadConfig. The
 * getters then read the parsed holders and return null for any sub-object the file lacked.
 */
package com.cmcm.sdk.push.bean;

import android.content.Context;

import com.cmcm.sdk.push.api.CMPushSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class PushConfig {

    public String appFlag;

    public String domesticUrl;
    public String overseasUrl;

    public PlatformCredentials oppoConfig;
    public CMPushSDK.Server server;
	/**
	 * Set once the asset has been read, even when its JSON failed to parse, so a repeat call to
	 * loadConfig does nothing.
	 */
	public boolean loaded = false;
    /**
     * Holds one sub-object's credentials; fields the parser does not fill stay null, while keys
     * missing inside the sub-object become empty strings through optString.
     */
    public final class PlatformCredentials {
        String appId;
		String appKey;
        public String appSecret;
    }
    private PlatformCredentials gcmConfig;
    private PlatformCredentials xiaomiConfig;
    private PlatformCredentials huaweiConfig;

    private static PushConfig instance;

    private PushConfig(Context context) {
        loadConfig(context);
    }

    /**
     * Returns null while no instance exists and the given context is null; once the instance is
     * created, later contexts are ignored.
     */
    public static synchronized PushConfig getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new PushConfig(context);
            }
        }
        return instance;
    }
    private void loadConfig(Context context) {
	    if(loaded || context==null){
		    return;
	    }
	    try {
		    InputStream assetsInputStream = context.getAssets().open("cmpush_config");
		    int size = 0;
		    byte[] buf = new byte[1024];
		    ByteArrayOutputStream os = new ByteArrayOutputStream();
		    // Copies the whole asset in 1 KB chunks; toString then decodes the bytes with the
		    // platform default charset.
		    while ((size = assetsInputStream.read(buf)) > 0) {
			    os.write(buf, 0, size);
		    }
		    assetsInputStream.close();
		    String content = os.toString();
		    if (content != null && content.length() != 0) {
			    try {
				    JSONObject jsonObject = new JSONObject(content);
				    appFlag = jsonObject.optString("appflag");
				    domesticUrl = jsonObject.optString("domesticurl");
				    overseasUrl = jsonObject.optString("overseasurl");
				    JSONObject gcm = jsonObject.optJSONObject("gcm");
				    if (gcm != null) {
					    gcmConfig = new PlatformCredentials();
					    gcmConfig.appId = gcm.optString("sendid");
				    }
				    JSONObject xiaomi = jsonObject.optJSONObject("xiaomi");
				    if (xiaomi != null) {
					    xiaomiConfig = new PlatformCredentials();
					    xiaomiConfig.appId = xiaomi.optString("appid");
					    xiaomiConfig.appKey = xiaomi.optString("appkey");
				    }
				    JSONObject oppo = jsonObject.optJSONObject("oppo");
				    if (oppo != null) {
					    oppoConfig = new PlatformCredentials();
					    oppoConfig.appId = oppo.optString("appid");
					    oppoConfig.appKey = oppo.optString("appkey");
					    oppoConfig.appSecret = oppo.optString("appsecret");
				    }
				    JSONObject huawei = jsonObject.optJSONObject("huawei");
				    if (huawei != null) {
					    huaweiConfig = new PlatformCredentials();
					    huaweiConfig.appId = huawei.optString("appid");
					    huaweiConfig.appKey = huawei.optString("appkey");
				    }
			    } catch (Exception e) {
				    e.printStackTrace();
			    }
		    }
		    loaded = true;
	    }catch (Exception e) {
	    }
    }

    /**
     * Each getter returns null when the matching sub-object was absent or the config could not be
     * read.
     */
    public final String getXiaomiAppId() {
        return xiaomiConfig == null ? null : xiaomiConfig.appId;
    }

    public final String getXiaomiAppKey() {
        return xiaomiConfig == null ? null : xiaomiConfig.appKey;
    }

    public final String getOppoAppKey() {
        return oppoConfig == null ? null : oppoConfig.appKey;
    }

}

// Stand-in for the cloud-config service's client (not served here; no server is reached). It
// holds the configs the host side puts in, by function type and section, and answers from them.
package com.ijinshan.cloudconfig.deepcloudconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {
    private static final a INSTANCE = new a();

    /** One config: its JSON text. */
    public static final class Item {
        public final String data;

        public Item(String data) {
            this.data = data;
        }
    }

    private final Map<String, List<Item>> configs = new HashMap<>();
    private com.ijinshan.cloudconfig.a.a callback;
    /** channel, package and version the last refresh asked the callback for */
    public String[] lastRefresh;

    public static a a() {
        return INSTANCE;
    }

    /** Hands the app's callback to the service. */
    public void a(com.ijinshan.cloudconfig.a.a appCallback) {
        callback = appCallback;
    }

    /** The host side puts a config in, as the service would after a download. */
    public synchronized void put(int functionType, String section, String data) {
        String key = functionType + "/" + section;
        if (!configs.containsKey(key)) {
            configs.put(key, new ArrayList<Item>());
        }
        configs.get(key).add(new Item(data));
    }

    public synchronized List<Item> a(int functionType, String section) {
        List<Item> items = configs.get(functionType + "/" + section);
        return items == null ? null : new ArrayList<>(items);
    }

    /** Refresh after a data change: asks the callback what the service would query with. */
    public void b() {
        if (callback != null) {
            lastRefresh = new String[]{callback.a(), callback.b(), callback.c()};
        }
    }
}

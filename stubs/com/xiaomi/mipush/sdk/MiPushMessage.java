// Stand-in for the Xiaomi push SDK's MiPushMessage (not served here): a message's content.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Bundles only content, whereas the Xiaomi SDK's toBundle also holds the message's other
     * fields.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        return bundle;
    }
}

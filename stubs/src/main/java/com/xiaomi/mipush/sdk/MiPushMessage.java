// Stand-in for com.xiaomi.mipush.sdk.MiPushMessage of the Xiaomi push SDK (not served): a message
// that the app's server sent to this device through Xiaomi push.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    /**
     * The text the app's server sent.
     */
    public String getContent() {
        return content;
    }
}

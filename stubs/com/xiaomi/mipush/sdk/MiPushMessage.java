/*
 * Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk), a push service that no
 * registry serves: one message from the push server, its content and its extra key-value pairs.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final String content;
    private final HashMap<String, String> extra;

    /**
     * For a test or the start driver, to build what the push server sends; extra may be null.
     */
    public MiPushMessage(String content, Map<String, String> extra) {
        this.content = content;
        this.extra = extra == null ? null : new HashMap<>(extra);
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, extra={" + extra + "}";
    }
}

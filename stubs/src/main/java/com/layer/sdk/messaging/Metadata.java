// Stand-in for the Layer chat SDK, which no registry serves; it keeps conversations and messages
// in memory in this process.
package com.layer.sdk.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * String values by key, attached to a conversation.
 */
public class Metadata {
    final Map<String, String> values = new HashMap<>();

    Metadata() {
    }

    public static Metadata newInstance() {
        return new Metadata();
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Returns null when the key is absent.
     */
    public Object get(String key) {
        return values.get(key);
    }
}

package com.quatetra.sdk.helper;

import java.util.Map;

public class KeyHolder {
    public final String key;

    public KeyHolder(String key, Map<String, String> map) {
        this.key = key;
    }
}

/*
 * Holds one channel name, set at construction and final afterwards.
 */
package com.quatetra.sdk.helper;

import java.util.Map;

public class ChannelInfo {
    public final String channel;

    public ChannelInfo(String channel, Map<String, String> map) {
        this.channel = channel;
    }
}

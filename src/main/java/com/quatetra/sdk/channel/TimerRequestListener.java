package com.quatetra.sdk.channel;

import com.quatetra.common.network.RequestListener;

/**
 * Reply listener of NoWifiUpdateCallback.TimerHolder; it keeps its holder and handles no reply.
 */
public class TimerRequestListener extends RequestListener<Object> {
    public final NoWifiUpdateCallback.TimerHolder holder;

    public TimerRequestListener(NoWifiUpdateCallback.TimerHolder holder) {
        this.holder = holder;
    }
}

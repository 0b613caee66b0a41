package com.quatetra.sdk.channel;

import com.quatetra.common.network.RequestListener;

/**
 * Reply listener of UpdateCallback.TimerHolder; it keeps its holder and handles no reply.
 */
public class TimerRequestListener extends RequestListener<Object> {
    public final UpdateCallback.TimerHolder holder;

    public TimerRequestListener(UpdateCallback.TimerHolder holder) {
        this.holder = holder;
    }
}

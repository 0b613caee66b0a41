package com.quatetra.sdk.self.data;

/** One game strategy (guide) in the strategy-list reply. */
public class Strategy {
    private long id;

    public long getId() {
        return id;
    }
}

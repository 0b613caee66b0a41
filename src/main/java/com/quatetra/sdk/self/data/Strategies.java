package com.quatetra.sdk.self.data;

import java.util.List;

/** The data of the strategy-list reply. */
public class Strategies {
    private List<Strategy> list;

    public List<Strategy> getList() {
        return list;
    }
}

package com.quatetra.sdk.self.data;

import com.google.gson.annotations.SerializedName;

/** The data of the gift-init reply. */
public class GiftOverview {
    @SerializedName("total_unreceived_count")
    private int totalUnreceivedCount;

    public int getTotalUnreceivedCount() {
        return totalUnreceivedCount;
    }
}

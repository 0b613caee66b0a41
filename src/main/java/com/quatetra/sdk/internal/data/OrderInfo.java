package com.quatetra.sdk.internal.data;

import com.google.gson.annotations.SerializedName;

/** The data of the order reply. */
public class OrderInfo {
    @SerializedName("order_id")
    private String orderId;
    /** Whether the order is paid in game coins (the coin pay page). */
    @SerializedName("is_gs")
    private boolean gs;

    public String getOrderId() {
        return orderId;
    }

    public boolean isGs() {
        return gs;
    }
}

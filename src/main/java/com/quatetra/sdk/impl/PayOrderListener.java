package com.quatetra.sdk.impl;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;

/**
 * Reply to the server order made before an outside channel pays: with an order the channel pays
 * it (the server's order id set on the QiyuOrder); without one the game gets payFailed.
 */
public class PayOrderListener extends RequestListener<Object> {
    public final SdkImpl impl;
    public final QiyuOrder order;
    public final Activity activity;
    public final Channel payChannel;

    public PayOrderListener(SdkImpl impl, QiyuOrder order, Activity activity, Channel payChannel) {
        this.impl = impl;
        this.order = order;
        this.activity = activity;
        this.payChannel = payChannel;
    }

    @Override
    public void onSuccess(Object response) {
        Result result = (Result) response;
        OrderInfo orderInfo = (OrderInfo) result.getData();
        if (orderInfo == null) {
            impl.channelCallback.payFailed(result.getMsg());
            return;
        }
        order.setOrderId(orderInfo.getOrderId());
        payChannel.pay(activity, order);
    }

    @Override
    public void onFailed(VolleyError error) {
        impl.channelCallback.payFailed(error.getMessage() == null ? "" : error.getMessage());
    }
}

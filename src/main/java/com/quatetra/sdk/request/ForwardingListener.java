package com.quatetra.sdk.request;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;

/**
 * Hands a reply and a failure on unchanged to the caller's listener.
 */
public class ForwardingListener<T> extends RequestListener<T> {
    public final RequestListener<? super T> inner;

    public ForwardingListener(RequestListener<? super T> inner) {
        this.inner = inner;
    }

    @Override
    public void onSuccess(T response) {
        inner.onSuccess(response);
    }

    @Override
    public void onFailed(VolleyError error) {
        inner.onFailed(error);
    }
}

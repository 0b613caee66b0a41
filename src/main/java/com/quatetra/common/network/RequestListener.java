package com.quatetra.common.network;

import com.android.volley.VolleyError;

/**
 * Result of a MyVolley request, delivered on the main thread. Both methods do nothing by default.
 */
public class RequestListener<T> {
    public void onSuccess(T response) {
    }

    public void onFailed(VolleyError error) {
    }
}

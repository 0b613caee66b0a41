package com.quatetra.sdk.request;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;

/**
 * Passes a reply with code 200 on; any other code becomes onFailed with the server's message.
 */
public class CodeCheckListener<T> extends ForwardingListener<T> {

    public CodeCheckListener(RequestListener<? super T> inner) {
        super(inner);
    }

    @Override
    public void onSuccess(T response) {
        Result result = (Result) response;
        if (result != null && Integer.valueOf(200).equals(result.getCode())) {
            inner.onSuccess(response);
        } else {
            inner.onFailed(new VolleyError(result == null ? null : result.getMsg()));
        }
    }
}

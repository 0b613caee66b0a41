/*
 * Handles the server's reply to a role submission for a SelfChannel. A network error or a non-200
 * code is only logged. A 200 reply posts a RoleSubmitRunnable built from this listener, whose
 * fields carry the channel and role.
 */
package com.quatetra.sdk.channel;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;

/**
 * Reply of the role submit. On success the gift count is checked next, through RoleSubmitRunnable.
 */
public class RoleSubmitListener extends RequestListener<Object> {
    public final SelfChannel channel;
    public final QiyuRole role;

    public RoleSubmitListener(SelfChannel channel, QiyuRole role) {
        this.channel = channel;
        this.role = role;
    }

    @Override
    public void onSuccess(Object o) {
        Result result = (Result) o;
        // The code is compared through equals on a boxed 200, so a null code counts as a failure
        // rather than throwing.
        if (!Integer.valueOf(200).equals(result.getCode())) {
            Log.e("SelfImpl", "提交角色失败: " + result.getMsg());
            return;
        }
        Activity activity = SelfChannel.activityForRole(channel);
        // When the channel has no activity, nothing is posted and the gift check does not run.
        if (activity != null) {
            // Posting to the decor view runs the runnable on the UI thread, after the work already
            // queued there.
            activity.getWindow().getDecorView().post(new RoleSubmitRunnable(this));
        }
    }

    @Override
    public void onFailed(VolleyError error) {
        Log.e("SelfImpl", "提交角色失败: " + error.getMessage());
    }
}

/*
 * Handles the reply to a gift-count check for a SelfChannel. On a 200 result it compares the
 * returned unreceived total with the count cached on the owner, may show a toast when the total
 * has grown, and then overwrites the cached count. Other result codes and network failures are
 * only logged, and the cached count stays as it was.
 */
package com.quatetra.sdk.channel;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.data.GiftOverview;

public class GiftCheckListener extends RequestListener<Object> {
    public final SelfChannel owner;
    public final boolean showToast;

    public GiftCheckListener(SelfChannel owner, boolean showToast) {
        this.owner = owner;
        this.showToast = showToast;
    }

    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        Result<GiftOverview> result = (Result<GiftOverview>) o;
        if (Integer.valueOf(200).equals(result.getCode())){
            GiftOverview data = result.getData();
            Activity activity = SelfChannel.activityForGift(owner);
            // The toast needs all three conditions: toasts enabled, a strictly larger total and an
            // activity to show it in. A cached 2 and a returned 3 shows it; a returned 2 does not.
            if (showToast && data.getTotalUnreceivedCount() > owner.unreceivedGiftCount && null != activity){
                Toast.makeText(activity, ResourceUtils.getString(activity, "qy2_toast_gift_not_received"), Toast.LENGTH_SHORT).show();
            }
            Log.d("SelfImpl", "检查礼包成功: " + owner.unreceivedGiftCount + " -> " + data.getTotalUnreceivedCount());
            // Stored after the comparison, so the next check is measured against this total.
            owner.unreceivedGiftCount = data.getTotalUnreceivedCount();
        } else {
            Log.e("SelfImpl", "检查礼包失败: " + result.getMsg());
        }
    }

    @Override
    public void onFailed(VolleyError volleyError) {
        super.onFailed(volleyError);
        Log.d("SelfImpl", "检查礼包失败: " + volleyError.getMessage());
    }

}

/*
 * Loads policy text for a PolicyCallback, first from a bundled asset and, if reading it throws an
 * IOException, from a signed POST request. The key "service" selects the user agreement file; any
 * other key selects the privacy file. The asset text, the datevalue field of a 200 response, or an
 * error message is passed to onPolicyLoaded.
 */
package com.quatetra.sdk.policy;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.FileUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.request.ParamsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PolicyPresenter implements PolicyLoader {

    private static final String TAG = "PolicyPresenter";
    public final PolicyCallback callback;

    public PolicyPresenter(PolicyCallback callback) {
        this.callback = callback;
    }

    public void loadPolicy(Context context, String policyKey) {
        try {
            // Only an IOException from this read switches to the network request.
            String policyContent = FileUtils.readAssetAsString(context, "service".equals(policyKey) ?
                "qy2_custom_policy_user.txt" : "qy2_custom_policy_privacy.txt");
            callback.onPolicyLoaded(policyContent);
        } catch (IOException e) {
            Log.d(TAG, "loadPolicy: 未找到自定义协议文本 (qy2_custom_policy_user.txt 或 qy2_custom_policy_privacy.txt)，type=" + policyKey);
            Map<String, String> params = new HashMap<>();
            params.put("type", policyKey);
            // Signed after the type entry is added, so the signing step sees the full parameter
            // map.
            ParamsUtils.signParams(params);

            MyVolley.newGsonRequest(Result.class, Map.class)
                .method(Request.Method.POST)
                .url("https://api.example/v1/user/user/agreement")
                .params(params)
                .setListener(new RequestListener<Result<Map>>() {
                    @Override
                    public void onSuccess(Result<Map> result) {
                        if (result.getCode() == 200) {
                            // String.valueOf turns a missing datevalue entry into the text "null"
                            // instead of throwing.
                            String content = String.valueOf(result.getData().get("datevalue"));
                            callback.onPolicyLoaded(content);
                        } else {
                            // Any code other than 200 takes the failure path, with the server's
                            // message.
                            onFailed(new VolleyError(result.getMsg()));
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        // The failure is shown in place of the text, so the loading view goes away.
                        String msg = error.getMessage();
                        // An empty or whitespace-only message is replaced by a fixed failure text;
                        // any other message is shown as the policy body.
                        callback.onPolicyLoaded(TextUtils.isEmpty(msg) || msg.matches("\\s*") ? "协议加载失败" : msg);
                    }
                })
                .request();
        }
    }
}

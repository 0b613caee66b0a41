/*
 * Loads a policy by key with an Android context and returns nothing.
 */
package com.quatetra.sdk.policy;

import android.content.Context;

public interface PolicyLoader {

    void loadPolicy(Context context, String policyKey);
}

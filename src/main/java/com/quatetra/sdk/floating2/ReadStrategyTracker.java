/*
 * Loads, once at construction, the strategy ids the current user has read, from a per-user
 * preference stored as an underscore-joined string, into a set that the floating panel's bridge
 * extends.
 */
package com.quatetra.sdk.floating2;

import android.content.Context;

import com.quatetra.sdk.impl.SdkImpl;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.QiyuPrefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ReadStrategyTracker {

    public final Set<String> readStrategyIds = new HashSet<>();

    public final FloatingPanel holder;

    public ReadStrategyTracker(FloatingPanel holder) {
        this.holder = holder;

        Context context = holder.getContext();

        SdkImpl sdk = SdkImpl.getInstance();
        User user = sdk.getUser();

        if (context != null && user != null) {
            String readIds = QiyuPrefs.getReadStrategyIds(context, String.valueOf(user.getUserMiniId()));
            // An empty stored string leaves the set empty; "3_7" yields {"3","7"}.
            if (readIds.length() > 0) readStrategyIds.addAll(Arrays.asList(readIds.split("_")));
        }

    }

}

// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): initialising it registers this install
// and gives it a client id, kept in the app's preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getString("clientid", null) == null) {
            p.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }
}

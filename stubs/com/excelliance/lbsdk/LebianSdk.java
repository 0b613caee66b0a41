// Stand-in for the Lebian small-package SDK (com.excelliance.lbsdk.LebianSdk): the player's privacy consent,
// and the second load that fetches the rest of the game. Its state is kept in the app's preferences, as
// an install keeps it; the second load needs the consent and ends LOAD_MILLIS after it starts.
package com.excelliance.lbsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class LebianSdk {
    public static final long LOAD_MILLIS = 3000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lebian_stub", Context.MODE_PRIVATE);
    }

    public static void setPrivacyChecked(Context context) {
        prefs(context).edit().putBoolean("privacy", true).apply();
    }

    /** Starts the second load; each start is counted under "loads". */
    public static void twiceLoad(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.getBoolean("privacy", false)) {
            throw new IllegalStateException("privacy not checked");
        }
        p.edit().putInt("loads", p.getInt("loads", 0) + 1).apply();
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> p.edit().putBoolean("finished", true).apply(), LOAD_MILLIS);
    }

    public static boolean isTwloadFinished(Context context) {
        return prefs(context).getBoolean("finished", false);
    }
}

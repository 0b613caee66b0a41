// Stand-in for the aggregator framework's DaldaRaApplicationUtils (com.daldara.game.sdk.util): the channel's
// Application hands itself over here at start-up; the framework keeps it for its parts.
package com.daldara.game.sdk.util;

import android.app.Application;

public class DaldaRaApplicationUtils {
    public static Application application;

    public static void onCreate(Application app) {
        application = app;
    }
}

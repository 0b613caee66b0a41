// Stand-in for the aggregator framework's IPlatformSdkLifecycle (com.daldara.game.sdk.platform): the activity events
// the framework forwards to a channel plug-in.
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

public interface IPlatformSdkLifecycle {
    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity context);

    void onCreate(Activity context, Intent savedInstanceState);

    void onNewIntent(Activity context, Intent intent);

    void onPause(Activity context);

    void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity context);

    void onResume(Activity context);

    void onStart(Activity context);

    void onStop(Activity context);

    void onDestroy(Activity context);
}

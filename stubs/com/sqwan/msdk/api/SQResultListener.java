// Stand-in for the 37wan SDK's result callback (com.sqwan.msdk.api.SQResultListener).
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}

// Stand-in for the aggregator framework's PlatformCallBackListener (com.daldara.game.sdk.platform): the host's
// listener for init (1/2), login (3/5) and pay (6/7/8) results.
package com.daldara.game.sdk.platform;

public interface PlatformCallBackListener {
    void callBack(int code, String msg, boolean flag);
}

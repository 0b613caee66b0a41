// Stand-in for the aggregator framework's SDKCallBackListener (com.daldara.game.sdk): the host's listener for
// logout (215) and exit (241) results.
package com.daldara.game.sdk;

public interface SDKCallBackListener {
    void callBack(int code, String msg);
}

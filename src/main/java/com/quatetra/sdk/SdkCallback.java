package com.quatetra.sdk;

/**
 * The game's listener, given to QiyuSdk.init. Called on the main thread.
 */
public interface SdkCallback {
    void onInitResult(boolean success);

    void onLogin(long userMiniId, String token);

    void onLogout();

    void onPayResult(PayResult result);

    void onExit();
}

// Stand-in for the HuoSdk channel SDK's OnLogoutListener (com.huosdk.gamesdk.listener): the sign-out result.
package com.huosdk.gamesdk.listener;

public interface OnLogoutListener {
    void logoutSuccess(int type, String code, String msg);

    void logoutError(int type, String code, String msg);
}

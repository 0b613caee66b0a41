// Stand-in for the HuoSdk channel SDK's OnInitSdkListener (com.huosdk.gamesdk.listener): the init result.
package com.huosdk.gamesdk.listener;

public interface OnInitSdkListener {
    void initSuccess(String code, String msg);

    void initError(String code, String msg);
}

// Stand-in for the HuoSdk channel SDK's SubmitRoleInfoCallBack (com.huosdk.gamesdk.listener): the role report result.
package com.huosdk.gamesdk.listener;

public interface SubmitRoleInfoCallBack {
    void submitSuccess();

    void submitFail(String msg);
}

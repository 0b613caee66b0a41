// Stand-in for the HuoSdk channel SDK's LoginErrorMsg (com.huosdk.gamesdk.model): why a sign-in failed.
package com.huosdk.gamesdk.model;

public class LoginErrorMsg {
    public String msg;

    public LoginErrorMsg(String msg) {
        this.msg = msg;
    }
}

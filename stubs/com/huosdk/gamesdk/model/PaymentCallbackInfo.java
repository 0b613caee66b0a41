// Stand-in for the HuoSdk channel SDK's PaymentCallbackInfo (com.huosdk.gamesdk.model): a paid order's answer.
package com.huosdk.gamesdk.model;

public class PaymentCallbackInfo {
    public String msg;

    public PaymentCallbackInfo(String msg) {
        this.msg = msg;
    }
}

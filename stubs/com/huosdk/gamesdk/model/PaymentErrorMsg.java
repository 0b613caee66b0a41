// Stand-in for the HuoSdk channel SDK's PaymentErrorMsg (com.huosdk.gamesdk.model): an order that was not paid
// (code -2: the user cancelled).
package com.huosdk.gamesdk.model;

public class PaymentErrorMsg {
    public int code;
    public String msg;

    public PaymentErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

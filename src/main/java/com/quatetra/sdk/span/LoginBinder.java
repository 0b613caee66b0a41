package com.quatetra.sdk.span;

/**
 * Named by {@link LoginView} only.
 */
public class LoginBinder {

    public static class SmsCode {
    }
}

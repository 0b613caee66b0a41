package com.quatetra.sdk.captcha;

/**
 * Named by {@link com.quatetra.sdk.span.LoginView} only.
 */
public class CaptchaConfig {

    public static class Options {
    }
}

package com.quatetra.sdk.agreement;

/**
 * Named by {@link com.quatetra.sdk.span.LoginView} only.
 */
public class AgreementConfig {

    public static class Options {
    }
}

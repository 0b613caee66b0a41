package com.quatetra.sdk.result;

/**
 * Named by {@link com.quatetra.sdk.span.LoginView} only.
 */
public class LoginResult {
}

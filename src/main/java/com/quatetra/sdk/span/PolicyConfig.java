package com.quatetra.sdk.span;

/**
 * Named by {@link LoginView} only.
 */
public class PolicyConfig {

    public static class Options {
    }
}

package com.quatetra.sdk.helper;

/**
 * The APK holds no readable signing block (v2 or later).
 */
public class ApkSignatureException extends Exception {
    public ApkSignatureException(String message) {
        super(message);
    }
}

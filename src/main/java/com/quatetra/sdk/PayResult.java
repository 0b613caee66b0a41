/*
 * Holds a payment's outcome, one of three kinds, plus a message; both stay null until their
 * setters run, and toString prints them as they are.
 */
package com.quatetra.sdk;

public class PayResult {
    public enum Type {
        SUCCESS, CANCEL, FAILED
    }

    private Type type;
    private String message;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PayResult{type=" + type + ", message=" + message + "}";
    }
}

/*
 * Receives policy text once it has been loaded or has failed.
 */
package com.quatetra.sdk.policy;

public interface PolicyCallback {

    void onPolicyLoaded(String policy);
}

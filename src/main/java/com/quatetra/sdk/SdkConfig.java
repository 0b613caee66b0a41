/*
 * A plain holder of settings with getters and setters; it parses nothing itself. Fields that are
 * never set keep Java's defaults: null for the strings and versionCode, false for the booleans and
 * 0 for policyMode. qiyuSdkBuglyEnabled is the one exception and starts as true.
 */
package com.quatetra.sdk;

/**
 * The SDK settings read from assets/qy2_config.json.
 */
public class SdkConfig {
    private String appId;
    private String appKey;
    private String serverKey;
    /**
     * Boxed so that a version that is never set stays null rather than 0; getVersionCode can
     * therefore return null, and unboxing that throws NullPointerException.
     */
    private Integer versionCode;
    private boolean useWindowManagerFloatingView;
    private boolean qiyuSdkBuglyEnabled = true;
    private boolean delayRequestPermissions;
    /**
     * Zero by default, so a config that never sets it runs no policy flow for an outside channel.
     */
    private int policyMode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    /**
     * Takes a primitive int, so once a version is set it cannot be set back to null.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isUseWindowManagerFloatingView() {
        return useWindowManagerFloatingView;
    }

    public void setUseWindowManagerFloatingView(boolean value) {
        this.useWindowManagerFloatingView = value;
    }

    public boolean isQiyuSdkBuglyEnabled() {
        return qiyuSdkBuglyEnabled;
    }

    public void setQiyuSdkBuglyEnabled(boolean value) {
        this.qiyuSdkBuglyEnabled = value;
    }

    public boolean isDelayRequestPermissions() {
        return delayRequestPermissions;
    }

    public void setDelayRequestPermissions(boolean value) {
        this.delayRequestPermissions = value;
    }

    /** 0 = no policy flow for an outside channel, 1 = policy flow, 2 = policy flow from its second stage. */
    public int getPolicyMode() {
        return policyMode;
    }

    public void setPolicyMode(int policyMode) {
        this.policyMode = policyMode;
    }
}

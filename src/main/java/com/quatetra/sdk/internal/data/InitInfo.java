package com.quatetra.sdk.internal.data;

import com.google.gson.annotations.SerializedName;

/** The data of the init reply. */
public class InitInfo {
    @SerializedName("channel_pay_mode")
    private boolean channelPayMode;
    @SerializedName("channel_login_mode")
    private boolean channelLoginMode;
    /** Period of the session and red-dot checks, in milliseconds. */
    @SerializedName("wait_millis")
    private long waitMillis;
    /** An update offer, or null. */
    @SerializedName("version_info")
    private VersionInfo versionInfo;

    public boolean isChannelPayMode() {
        return channelPayMode;
    }

    public boolean isChannelLoginMode() {
        return channelLoginMode;
    }

    public long getWaitMillis() {
        return waitMillis;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}

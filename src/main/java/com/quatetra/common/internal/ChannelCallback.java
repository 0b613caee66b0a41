package com.quatetra.common.internal;

/**
 * Events a channel reports back to the SDK.
 */
public interface ChannelCallback {
    void initSuccess();

    void initFailed();

    /**
     * @param data the self channel hands a User, an outside channel its uid String.
     */
    void loginSuccess(Object data);

    void logout();

    void paySuccess();

    void payCancel();

    void payFailed(String info);

    void exit();
}

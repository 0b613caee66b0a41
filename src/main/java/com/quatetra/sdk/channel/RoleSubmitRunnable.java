/*
 * Runs after a role has been submitted and asks for gift info for the listener's channel with
 * showGift on, flagging creation when the submitted role's upload type is role creation.
 */
package com.quatetra.sdk.channel;

import com.quatetra.common.QiyuRole;

public class RoleSubmitRunnable implements Runnable {
    public final RoleSubmitListener listener;

    public RoleSubmitRunnable(RoleSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Role creation resets the unreceived gift count.
        SelfChannel.requestGiftInit(listener.channel, true, listener.role.getUploadType() == QiyuRole.TYPE_CREATE_ROLE);
    }
}

package com.quatetra.sdk.channel;

import java.security.Permission;

/** Runs code that may call System.exit, refusing the exit and returning its status (-1: none). */
public final class ExitTrap {
    private ExitTrap() {
    }

    public static int run(Runnable code) {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                throw new SecurityException("exit " + exitStatus);
            }
        });
        try {
            code.run();
        } catch (SecurityException refused) {
            // the exit was refused and recorded
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}

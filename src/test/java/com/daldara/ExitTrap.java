package com.daldara;

import java.security.Permission;

/** Runs code with System.exit refused and returns the status it asked for, or null (needs -Djava.security.manager=allow). */
final class ExitTrap extends SecurityManager {
    private Integer status;

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("exit " + status);
    }

    static Integer run(Runnable r) {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            r.run();
        } catch (RuntimeException e) {
            if (trap.status == null) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        return trap.status;
    }
}

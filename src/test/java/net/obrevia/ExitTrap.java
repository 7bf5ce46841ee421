package net.obrevia;

import java.security.Permission;

/**
 * Stops System.exit so that a test can check what comes before it: a SecurityManager, which
 * Java 17 still allows to be set. Counts the exits it stopped.
 */
public class ExitTrap extends SecurityManager implements AutoCloseable {
    public int exits;

    public ExitTrap() {
        System.setSecurityManager(this);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        exits++;
        throw new SecurityException("System.exit(" + status + ")");
    }

    @Override
    public void close() {
        System.setSecurityManager(null);
    }
}

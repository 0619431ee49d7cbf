/*
 * Immutable pairing of a connection listener with an enabled flag, implementing EnabledCheck. The
 * listener is passed to Assert.notNull before it is stored, and both fields are final.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionListener2;
import com.elrorio.util.Assert;

final class ServiceBinding implements EnabledCheck {

    private final ConnectionListener2 target;
    private final boolean enabled;

    public ServiceBinding(ConnectionListener2 connectionlistener, boolean flag) {
        Assert.notNull(connectionlistener);
        target = connectionlistener;
        enabled = flag;
    }

    public ConnectionListener2 getTarget() {
        return target;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

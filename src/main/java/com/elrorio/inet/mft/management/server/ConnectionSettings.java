/*
 * Holds an immutable pair of a non-null ExchangeScheme and an enabled flag, and reports that flag
 * through EnabledCheck.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ExchangeScheme;
import com.elrorio.util.Assert;

final class ConnectionSettings implements EnabledCheck {

    public ConnectionSettings(ExchangeScheme connection,
                              boolean enabled) {
        // A null scheme is rejected here, so getConnection never returns null.
        Assert.notNull(connection);
        this.connection = connection;
        this.enabled = enabled;
    }



    public ExchangeScheme getConnection() {
        return connection;
    }



    public boolean isEnabled() {
        return enabled;
    }


    private final ExchangeScheme connection;
    private final boolean enabled;

}

/*
 * Callback contract notified with an AccountUpdatedEvent once an account is stored or created.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountUpdatedHandler extends EventHandler {

    void onAccountUpdated(AccountUpdatedEvent event);
}

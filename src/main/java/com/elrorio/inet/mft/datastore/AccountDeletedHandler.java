/*
 * Callback contract notified with an AccountDeletedEvent once an account has been removed.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountDeletedHandler extends EventHandler {

    void onAccountDeleted(AccountDeletedEvent event);
}

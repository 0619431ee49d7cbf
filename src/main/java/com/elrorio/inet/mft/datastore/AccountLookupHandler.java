/*
 * Callback contract for handlers that find an account by the name carried in an AccountEvent.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountLookupHandler extends EventHandler {

    void onAccountLookupRequest(AccountEvent accountevent);
}

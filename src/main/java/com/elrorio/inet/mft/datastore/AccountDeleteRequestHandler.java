/*
 * Callback contract for handlers that remove the account named by an AccountDeleteRequest.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountDeleteRequestHandler extends EventHandler {

    void onAccountDeleteRequest(AccountDeleteRequest event);
}

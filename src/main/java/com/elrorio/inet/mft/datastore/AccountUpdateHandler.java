/*
 * Callback contract for handlers that store the account carried by an AccountUpdateRequest.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountUpdateHandler extends EventHandler {

    void onAccountUpdateRequest(AccountUpdateRequest accountupdaterequest);
}

/*
 * Callback contract for handlers that resolve or create the account in an
 * AccountGetOrCreateRequest.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountGetOrCreateHandler extends EventHandler {

    void onAccountGetOrCreateRequest(AccountGetOrCreateRequest accountgetorcreaterequest);
}

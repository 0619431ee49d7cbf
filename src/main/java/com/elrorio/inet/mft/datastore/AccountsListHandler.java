/*
 * Callback contract for handlers that fill an AccountsListEvent with the current accounts.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountsListHandler extends EventHandler {

    void onAccountsListEvent(AccountsListEvent accountslistevent);
}

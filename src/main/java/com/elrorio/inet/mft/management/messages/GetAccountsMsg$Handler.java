/*
 * Callback that GetAccountsMsg.accept invokes, passing the message itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetAccountsMsg$Handler extends EventHandler {

    public  abstract   void handle(GetAccountsMsg getaccountsmsg);
}

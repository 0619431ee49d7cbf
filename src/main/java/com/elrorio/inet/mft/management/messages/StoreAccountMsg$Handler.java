/*
 * Callback type that StoreAccountMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreAccountMsg$Handler extends EventHandler {

    public void handle(StoreAccountMsg storeaccountmsg);
}

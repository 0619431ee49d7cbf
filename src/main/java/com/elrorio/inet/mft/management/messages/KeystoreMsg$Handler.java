/*
 * Callback for code that handles a dispatched KeystoreMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface KeystoreMsg$Handler
    extends EventHandler
{

    public abstract void handle(KeystoreMsg keystoremsg);
}

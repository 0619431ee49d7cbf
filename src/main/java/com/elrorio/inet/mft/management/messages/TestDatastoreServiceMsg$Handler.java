/*
 * Callback that TestDatastoreServiceMsg.accept casts its EventHandler to and then invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestDatastoreServiceMsg$Handler extends EventHandler {

    public abstract void handle(TestDatastoreServiceMsg testdatastoreservicemsg);
}

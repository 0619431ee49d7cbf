/*
 * Callback that TestResourceMsg.accept casts its EventHandler to and then invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestResourceMsg$Handler extends EventHandler {

    public abstract void handle(TestResourceMsg testresourcemsg);
}

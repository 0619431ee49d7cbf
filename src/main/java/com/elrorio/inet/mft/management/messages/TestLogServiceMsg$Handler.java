/*
 * Callback that TestLogServiceMsg.accept casts its EventHandler to and then invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestLogServiceMsg$Handler extends EventHandler {

    public abstract void handle(TestLogServiceMsg testlogservicemsg);
}

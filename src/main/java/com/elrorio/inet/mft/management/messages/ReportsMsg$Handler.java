/*
 * Callback type that ReportsMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface ReportsMsg$Handler extends EventHandler {
    public void handle(ReportsMsg message);
}

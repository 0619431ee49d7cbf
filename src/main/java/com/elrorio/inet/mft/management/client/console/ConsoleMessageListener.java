/*
 * Callback for NoArgConsoleCommandC events, registered as an EventHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ConsoleMessageListener extends EventHandler {

    public void handle(NoArgConsoleCommandC event);

}

/*
 * Callback for NoArgConsoleCommandB events, registered as an EventHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ConsoleEventListener extends EventHandler {

    public void handle(NoArgConsoleCommandB event);

}

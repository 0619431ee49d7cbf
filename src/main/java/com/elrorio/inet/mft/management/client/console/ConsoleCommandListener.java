/*
 * Callback for ArgConsoleCommand events, registered as an EventHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ConsoleCommandListener extends EventHandler {

    public void handle(ArgConsoleCommand event);

}

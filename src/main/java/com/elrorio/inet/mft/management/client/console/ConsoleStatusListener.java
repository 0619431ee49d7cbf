/*
 * Callback for ArgConsoleCommandB events, registered as an EventHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ConsoleStatusListener extends EventHandler {

    public void handle(ArgConsoleCommandB event);

}

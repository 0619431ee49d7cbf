package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Callback for UnknownConsoleCommand events, registered as an EventHandler.
 */
public interface ConsoleErrorListener extends EventHandler {

    public void handleUnknownCommand(UnknownConsoleCommand event);

}

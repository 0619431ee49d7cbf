/*
 * Callback for ArgConsoleCommandC events, registered as an EventHandler.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ConsoleResultListener extends EventHandler {

    public void handle(ArgConsoleCommandC event);

}

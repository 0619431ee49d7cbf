/*
 * Callback contract for handlers that receive a NoArgConsoleCommand event.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface NoArgCommandHandler extends EventHandler {

    void handle(NoArgConsoleCommand command);

}

/*
 * Callback contract for handlers that receive an ArgumentCommand event.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface CommandEventListener extends EventHandler {

    void handleArgumentCommand(ArgumentCommand command);

}

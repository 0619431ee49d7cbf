/*
 * Callback contract for handlers that receive a NoArgCommand event.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ArgCommandEventHandler extends EventHandler {

    void handleNoArgCommand(NoArgCommand command);

}

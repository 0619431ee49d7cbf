/*
 * Callback contract for handlers that receive an EmptyMessage event.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler extends EventHandler {

    void handleEmptyMessage(EmptyMessage message);

}

/*
 * Contract for handlers that receive LongValueEvent instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LongValueEventHandler extends EventHandler {

    void handleLongValue(LongValueEvent event);
}

/*
 * Callback contract for handlers that receive a NamedEvent through onFieldEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface FieldEventHandler extends EventHandler {
    void onFieldEvent(NamedEvent event);
}

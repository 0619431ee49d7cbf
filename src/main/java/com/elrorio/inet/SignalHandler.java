/*
 * Event handler contract whose one callback receives an EmptyNamedEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SignalHandler extends EventHandler {

    void handle(EmptyNamedEvent evt);
}

/*
 * Event handler callback interface whose single method receives TextEvent2 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link TextEvent2} events. */
public interface TransferHandler3 extends EventHandler {
    public void handleTransfer(TextEvent2 event);
}

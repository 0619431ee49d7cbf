package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link PayloadEvent2} events.
 *
 * @see PayloadEvent2
 */
public interface TransferEventHandler4 extends EventHandler {

    void onEvent(PayloadEvent2 event);

}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for ArgumentEvent2 events.
 */
public interface StatusEventHandler8 extends EventHandler {
    /** Called with each ArgumentEvent2 event */
    void visit(ArgumentEvent2 argumentEvent2);
}

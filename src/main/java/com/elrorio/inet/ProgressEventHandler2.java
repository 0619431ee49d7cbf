package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for progress event handler.
 */
public interface ProgressEventHandler2 extends EventHandler {

    void handleEvent(KeyValueCommand e);
}

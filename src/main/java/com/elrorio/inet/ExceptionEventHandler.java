package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for exception event handler.
 */
public interface ExceptionEventHandler extends EventHandler {

    void handleEvent(DataBlockCommand e);
}

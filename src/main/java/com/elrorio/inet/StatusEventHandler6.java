package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for status event handler.
 */
public interface StatusEventHandler6 extends EventHandler {

    void handleEvent(SignedHexCommand e);

}

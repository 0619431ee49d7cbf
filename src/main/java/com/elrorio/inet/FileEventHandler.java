package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for File event handler.
 * @see HexDataEvent3
 */
public interface FileEventHandler extends EventHandler {

    /**
     * Handles File event.
     *
     * @param e the event to be handled.
     */
    void handleEvent(HexDataEvent3 e);

}

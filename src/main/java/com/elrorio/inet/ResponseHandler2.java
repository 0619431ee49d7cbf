package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for classes handling NoParameterCommand events.
 */
public interface ResponseHandler2 extends EventHandler {

    /**
     * Handles a NoParameterCommand event.
     */
    void handleResponse(NoParameterCommand event);
}

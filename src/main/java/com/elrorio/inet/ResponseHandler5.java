package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Allows handling of command events. */
public interface ResponseHandler5 extends EventHandler {

    /** Handles command event. */
    public void handleResponse(CommandEvent event);
}

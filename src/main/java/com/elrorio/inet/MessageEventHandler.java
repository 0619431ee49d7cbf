package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for responding to bind events.
 */
public interface MessageEventHandler extends EventHandler {

    void handle(BindEvent event);
}

package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of request events and of key events; a handler is bound for one of
 * the two event classes and implements the method of that class.
 */
public interface RequestEventHandler extends EventHandler {

    default void handle(RequestEvent requestEvent) {
        throw new UnsupportedOperationException();
    }

    default void handleEvent(KeyEvent2 event) {
        throw new UnsupportedOperationException();
    }
}

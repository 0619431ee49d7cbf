/*
 * Listener callback whose single method receives a DeleteCommand.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ErrorHandler extends EventHandler {

    void handle(DeleteCommand event);
}

/*
 * Listener callback whose single method receives a CopyCommand.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FolderEventHandlerA extends EventHandler {

    void handle(CopyCommand command);
}

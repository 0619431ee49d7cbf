/*
 * Listener callback whose single method receives a DirectoryCreatedEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FolderEventHandlerB extends EventHandler {

    void handle(DirectoryCreatedEvent event);
}

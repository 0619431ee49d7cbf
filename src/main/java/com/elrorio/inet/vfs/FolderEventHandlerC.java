/*
 * Listener callback whose single method receives a FolderEventC.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FolderEventHandlerC extends EventHandler {

    void handle(FolderEventC event);
}

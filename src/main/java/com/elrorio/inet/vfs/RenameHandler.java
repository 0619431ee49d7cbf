/*
 * Listener callback whose single method receives a FileDownloadedEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface RenameHandler extends EventHandler {

    public void handle(FileDownloadedEvent event);

}

/*
 * Listener callback whose single method receives a FileDownloadStartEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ItemHandler extends EventHandler {

    public void handle(FileDownloadStartEvent event);

}

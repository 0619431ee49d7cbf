/*
 * Listener callback whose single method receives a FileEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ListingHandler extends EventHandler {

    void handle(FileEvent event);
}

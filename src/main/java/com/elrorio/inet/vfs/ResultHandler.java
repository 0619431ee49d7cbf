/*
 * Listener callback whose single method receives a ResultEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler extends EventHandler {

    void handle(ResultEvent event);
}

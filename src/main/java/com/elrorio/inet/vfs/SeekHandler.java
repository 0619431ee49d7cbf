/*
 * Listener callback whose single method receives a SeekEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SeekHandler extends EventHandler {

    public void handle(SeekEvent event);

}

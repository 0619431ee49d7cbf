/*
 * Receives FileEvent instances through a single handle method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface NodeHandler extends EventHandler {
    void handle(FileEvent event);
}

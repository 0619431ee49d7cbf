/*
 * Listener callback that receives a DeleteEvent when it is dispatched.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DeleteHandler extends EventHandler {

    void handle(DeleteEvent event);
}

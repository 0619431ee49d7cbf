/*
 * Listener callback that receives a CreateEvent when it is dispatched.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface CreateHandler extends EventHandler {

    public void handle(CreateEvent event);

}

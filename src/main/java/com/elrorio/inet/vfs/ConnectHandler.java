/*
 * Listener callback that receives a ConnectEvent when it is dispatched.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ConnectHandler extends EventHandler {

    void handle(ConnectEvent event);
}

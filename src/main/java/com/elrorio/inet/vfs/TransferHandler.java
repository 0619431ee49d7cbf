/*
 * Listener callback that receives a TransferEvent when it is dispatched.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface TransferHandler extends EventHandler {

    public void handle(TransferEvent event);

}
